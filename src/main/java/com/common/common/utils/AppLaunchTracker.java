/*
 * Measures cold-launch duration. startLaunchTimer starts a DurationTimer entry under
 * launchEventName, and reportColdLaunch later reads the elapsed time and sends it once as a
 * timestamped analytics event. The start call must come first, or no event is sent.
 */
package com.common.common.utils;

import app.statistic.AnalyticsProxy;

import java.util.Date;
import java.util.HashMap;

/**
 * App冷启动时长统计
 */
public class AppLaunchTracker {

    /** 启动事件名 */
    public static String launchEventName ="app_launch";

    /**
     * Set before the elapsed time is read, so later calls never report, even when the first call
     * found no timer value.
     */
    private static boolean coldLaunchReported = false;

    public static void startLaunchTimer() {
        DurationTimer.getInstance().start(launchEventName);
    }

    public static void reportColdLaunch() {
        if (coldLaunchReported) {
            return;
        }
        coldLaunchReported = true;
        Long duration = DurationTimer.getInstance().getElapsed(launchEventName);
        if (duration != null) {
            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("type", "cold_launch");
            attributes.put("_duration_ms", duration);
            AnalyticsProxy.logEventWithTimestamp(launchEventName, attributes, new Date(), 1);
        }
    }
}
