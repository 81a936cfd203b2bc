/*
 * Background work after a failed update: it records the duration as a failure and refreshes
 * consent state as source 0, using form availability as the EU flag. It then pushes the resulting
 * EU flag to ConsentChecker.
 */
package app.consent;

import com.common.common.workmanager.BackgroundTask;

class UpdateFailureTask extends BackgroundTask {

    final UpdateFailureListener listener;
    final double duration;

    UpdateFailureTask(UpdateFailureListener listener, String name, double duration) {
        super(name);
        this.listener = listener;
        this.duration = duration;
    }

    @Override
    protected void execute() {
        listener.helper.reportRequestDuration(duration, false);
        listener.helper.updateConsentState(listener.consentInformation.isConsentFormAvailable(), listener.context, 0);
        com.common.game.ConsentChecker.updateEurStatus(listener.helper.isEur(listener.context));
    }
}
