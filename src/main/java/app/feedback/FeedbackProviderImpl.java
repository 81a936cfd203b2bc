/*
 * Feedback provider that always reports feedback as shown and gets its version string from
 * VersionHelper by passing itself.
 */
package app.feedback;

import android.content.Context;

import com.common.route.feedback.FeedBackProvider;

import app.feedback.util.VersionHelper;

public final class FeedbackProviderImpl implements FeedBackProvider {

    public FeedbackProviderImpl() {
    }

    @Override
    public boolean isShowFeedback() {
        // Returns true unconditionally, so callers always treat feedback as available.
        return true;
    }

    @Override
    public void showFeedback(Context context) {

    }

    @Override
    public String getProviderVersion() {
        return VersionHelper.getVersion(this);
    }
}
