/*
 * Sends each pay step's timing params to AnalyticsProxy under the single event name
 * "pay_performance".
 */
package com.common.pay;

import java.util.HashMap;

import app.statistic.AnalyticsProxy;

/**
 * 支付统计。
 */
public class PayStatisticUtil {

    /**
     * 上报支付流程某一步的耗时（action 为步骤名，_duration_ms 为耗时）。
     */
    public static void payPerformanceEvent(HashMap<String, Object> params) {
        AnalyticsProxy.trackEvent("pay_performance", params);
    }
}
