/*
 * Runs when the launch consent form closes, with or without a form error. It records consent state
 * as a source-1 launch update and pushes the EU flag to ConsentChecker. It then completes the
 * delegate, unless the timeout already did.
 */
package app.consent;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

class FormDismissListener implements ConsentForm.OnConsentFormDismissedListener {

    final private UpdateSuccessListener listener;

    FormDismissListener(UpdateSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError formError) {
        listener.helper.logInfo("onConsentFormDismissed ");
        listener.helper.updateConsentState(listener.consentInformation.isConsentFormAvailable(), listener.context, 1);
        com.common.game.ConsentChecker.updateEurStatus(listener.helper.isEur(listener.context));
        if (!listener.helper.timedOut) {
            listener.delegate.onComplete(0, 0, "onConsentFormDismissed");
        }
    }
}
