package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * A stand-in for UMP's consent form: a plain dialog in which the user consents or not. The answer
 * is stored as a one-purpose TCF purpose string ("1" consent, "0" no consent) and the dismiss
 * listener is told when the dialog closes.
 */
public class ConsentForm {
    private final Activity activity;

    ConsentForm(Activity activity) {
        this.activity = activity;
    }

    void show(final OnConsentFormDismissedListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("This app and its partners use your data to personalise ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        store("1");
                    }
                })
                .setNegativeButton("Do not consent", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        store("0");
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onConsentFormDismissed(null);
            }
        });
        dialog.show();
    }

    private void store(String purposeConsents) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(ConsentInformation.KEY_PURPOSE_CONSENTS, purposeConsents).apply();
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
