/*
 * Starts Firebase analytics first and then Firebase Cloud Messaging, each through FirebaseHelper.
 */
package app.statistic;

import android.content.Context;

/**
 * 统计库初始化：Firebase 统计与云消息。
 */
public class AppHelper {

    public static void init(Context context) {
        FirebaseHelper.initAnalytics(context);
        FirebaseHelper.initFcm();
    }
}
