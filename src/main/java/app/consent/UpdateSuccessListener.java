/*
 * Handles a successful consent-info update. It cancels the launch timeout, queues duration
 * reporting and the state refresh, and then asks UMP to show the consent form if one is required.
 * FormDismissListener completes the delegate later, reading this listener's fields.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.common.common.workmanager.TaskScheduler;
import com.common.route.privacy.NewGDPRDelegate;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

class UpdateSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {

    final UmpConsentHelper helper;
    final Handler handler;
    final long startMillis;
    final ConsentInformation consentInformation;
    final Context context;
    final NewGDPRDelegate delegate;

    UpdateSuccessListener(UmpConsentHelper helper, Handler handler, long startMillis, ConsentInformation consentInformation, Context context, NewGDPRDelegate delegate) {
        this.helper = helper;
        this.handler = handler;
        this.startMillis = startMillis;
        this.consentInformation = consentInformation;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        helper.logInfo("onConsentInfoUpdateSuccess ");
        handler.removeCallbacksAndMessages(null);
        double duration = System.currentTimeMillis() - startMillis;
        TaskScheduler.submit(new UpdateSuccessTask(this, "UmpHelper", duration));
        // The cast holds because requestConsentInfo creates this listener only for an Activity
        // context.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired((Activity) context, new FormDismissListener(this));
    }

}
