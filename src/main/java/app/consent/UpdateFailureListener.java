/*
 * Handles a failed consent-info update. It cancels the pending launch timeout and measures how
 * long the request took. It then hands reporting and the state refresh to a background task, and
 * completes the delegate itself.
 */
package app.consent;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.common.common.workmanager.TaskScheduler;
import com.common.route.privacy.NewGDPRDelegate;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

class UpdateFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {

    final Handler handler;
    final long startMillis;
    final ConsentInformation consentInformation;
    final UmpConsentHelper helper;
    final Context context;
    final NewGDPRDelegate delegate;

    UpdateFailureListener(UmpConsentHelper helper, Handler handler, long startMillis, ConsentInformation consentInformation, Context context, NewGDPRDelegate delegate) {
        this.helper = helper;
        this.handler = handler;
        this.startMillis = startMillis;
        this.consentInformation = consentInformation;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
        helper.logInfo("onConsentInfoUpdateFailure ");
        handler.removeCallbacksAndMessages(null);
        // Milliseconds since requestConsentInfo issued the request.
        double duration = System.currentTimeMillis() - startMillis;
        TaskScheduler.submit(new UpdateFailureTask(this, "UmpHelper", duration));
        // Skipped when the timeout already completed the delegate. The delegate gets reason and
        // code 0 even though the update failed.
        if (!helper.timedOut) {
            delegate.onComplete(0, 0, "onConsentInfoUpdateFailure");
        }
    }
}
