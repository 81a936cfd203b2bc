package com.common.common.utils;

import java.util.HashMap;

import app.statistic.AnalyticsProxy;

/**
 * Reports the modules' events through the statistics entry.
 */
public class StatisticUtils {
    public static void onNewEvent(String event, HashMap<String, Object> params) {
        AnalyticsProxy.onEvent(event, params);
    }
}
