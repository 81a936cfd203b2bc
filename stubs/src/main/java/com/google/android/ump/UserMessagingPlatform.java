package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * A stand-in for Google's User Messaging Platform entry point: one ConsentInformation per process,
 * and the consent form shown when consent is required and not yet given, or on request as the
 * privacy options form.
 */
public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).isFormRequired(activity)) {
            new ConsentForm(activity).show(listener);
        } else {
            listener.onConsentFormDismissed(null);
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (!getConsentInformation(activity).isConsentFormAvailable()) {
            listener.onConsentFormDismissed(new FormError(2, "Privacy options form is not available."));
            return;
        }
        new ConsentForm(activity).show(listener);
    }
}
