/*
 * Contract for analytics: init with a Context, events given as a Bundle or a Map, user properties,
 * setting consent, and checking and reporting the instance id.
 */
package com.common.route.statistic.firebase;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * Firebase 统计能力，由接入方实现并注册到 ServiceLocator。
 */
public interface FirebaseProvider {

    void initAnalytics(Context context);

    void onEventBundle(String event, Bundle bundle);

    void onEventMap(String event, Map<String, Object> map);

    void setUserProperty(String key, String value);

    void setDMAConsent();

    void checkAndReportInstanceId();
}
