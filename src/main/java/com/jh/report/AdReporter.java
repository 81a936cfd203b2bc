/*
 * Turns ad request results, shows and clicks into named events with ad_id and scene, logs each at
 * debug level and passes it to EventLogger. Request events carry no request_id, show and click
 * events carry it when it is not null, and failures add error_code and error_msg.
 */
package com.jh.report;

import com.common.common.utils.EventLogger;
import com.common.common.utils.Logger;

import java.util.HashMap;

/**
 * 广告上报：广告的请求结果、展示和点击作为事件，随应用的其他事件一起上报。
 */
public class AdReporter {
    private static final String TAG = "COM-AdReporter";

    private static AdReporter instance;

    private AdReporter() {
    }

    /**
     * Synchronized lazy singleton; the lock covers both the check and the creation.
     */
    public static synchronized AdReporter getInstance() {
        if (instance == null) {
            instance = new AdReporter();
        }
        return instance;
    }

    public void reportRequestAdScucess(String adId, String scene) {
        report("ad_request_success", params(adId, null, scene));
    }

    public void reportRequestAdError(String adId, int errorCode, String errorMsg, String scene) {
        HashMap<String, Object> params = params(adId, null, scene);
        params.put("error_code", errorCode);
        params.put("error_msg", errorMsg);
        report("ad_request_fail", params);
    }

    public void reportShowAd(String adId, String requestId, String scene) {
        report("ad_show", params(adId, requestId, scene));
    }

    public void reportClickAd(String adId, String requestId, String scene) {
        report("ad_click", params(adId, requestId, scene));
    }

    private HashMap<String, Object> params(String adId, String requestId, String scene) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ad_id", adId);
        // Request events pass null here, so their map has no request_id key at all rather than a
        // null value.
        if (requestId != null) {
            params.put("request_id", requestId);
        }
        params.put("scene", scene);
        return params;
    }

    private void report(String event, HashMap<String, Object> params) {
        // Printed only when Logger's debug flag is on.
        Logger.logDebug(TAG, event + " " + params);
        EventLogger.logEventWithParamsDefault(event, params);
    }
}
