/*
 * Contract for a feedback service: whether to show it, showing it, and its version.
 */
package com.common.route.feedback;

import android.content.Context;

/**
 * 反馈服务
 */
public interface FeedBackProvider {
    boolean isShowFeedback();

    void showFeedback(Context context);

    String getProviderVersion();
}
