package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
 * A stand-in for UMP's ConsentInformation. No consent server is reached: the answer of an update
 * is set by a person (the system property ump.consentRequired=true) or a test with
 * {@link #setConsentRequired}, {@link #setUpdateError} and {@link #setAnswerDelayMillis}, and is delivered on the main thread after the delay, as the real
 * SDK answers asynchronously. Consent is required when the user is in the EEA; it stays required
 * until the user has answered the form, which is stored as the TCF purpose string in the default
 * SharedPreferences, where the real SDK stores it too.
 */
public class ConsentInformation {
    static final String KEY_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

    private boolean consentRequired = Boolean.getBoolean("ump.consentRequired");
    private FormError updateError;
    private long answerDelayMillis;
    private boolean updated;

    /** Whether the next updates find the user in a region where consent is required. */
    public void setConsentRequired(boolean consentRequired) {
        this.consentRequired = consentRequired;
    }

    /** The error the next updates fail with, or null for success. */
    public void setUpdateError(FormError updateError) {
        this.updateError = updateError;
    }

    /** How long the next updates take to answer. */
    public void setAnswerDelayMillis(long answerDelayMillis) {
        this.answerDelayMillis = answerDelayMillis;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         final OnConsentInfoUpdateFailureListener failureListener) {
        final FormError error = updateError;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    failureListener.onConsentInfoUpdateFailure(error);
                } else {
                    updated = true;
                    successListener.onConsentInfoUpdateSuccess();
                }
            }
        }, answerDelayMillis);
    }

    /** A form is available once an update found that consent is required here. */
    public boolean isConsentFormAvailable() {
        return updated && consentRequired;
    }

    /** The form must be shown while consent is required and the user has not answered yet. */
    boolean isFormRequired(Context context) {
        return isConsentFormAvailable() && !PreferenceManager.getDefaultSharedPreferences(context).contains(KEY_PURPOSE_CONSENTS);
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
