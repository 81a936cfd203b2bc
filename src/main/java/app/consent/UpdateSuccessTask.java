/*
 * Background work after a successful update: it records the duration and refreshes consent state
 * as source 0. It reports show source 1 only when no consent string is stored yet, a form is
 * available and the Activity is not finishing.
 */
package app.consent;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.workmanager.BackgroundTask;

class UpdateSuccessTask extends BackgroundTask {

    final private UpdateSuccessListener listener;
    final private double duration;

    UpdateSuccessTask(UpdateSuccessListener listener, String name, double duration) {
        super(name);
        this.listener = listener;
        this.duration = duration;
    }

    @Override
    protected void execute() {
        listener.helper.reportRequestDuration(duration, true);
        listener.helper.updateConsentState(listener.consentInformation.isConsentFormAvailable(), listener.context, 0);
        if (TextUtils.isEmpty(listener.helper.consentString) && listener.consentInformation.isConsentFormAvailable() &&
                listener.context != null && !((Activity) listener.context).isFinishing()) {
            listener.helper.reportShowResult(1);
        }
    }
}
