/*
 * A static facade over the analytics libraries. Most methods forward their arguments to
 * AnalyticsProxy, while a group builds Bundles with fixed keys and sends them through
 * FirebaseHelper. The once-only variants check a boolean flag in UserAppHelper preferences keyed
 * by the event name, send only when the flag is unset, and then set it, so the flag survives
 * restarts. Two flag families exist, "app_new_event_" and "app_event_", so the same event name can
 * be sent once under each. getDeviceIdJson builds a JSON identifier using a fallback chain.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.statistic.AnalyticsProxy;
import app.statistic.AppHelper;
import app.statistic.FirebaseHelper;
import com.common.common.UserAppHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class EventLogger {

    /**
     * Sends all three values as strings in a single post_score Bundle.
     */
    public static void logPostScore(String character, String level, String score) {
        Bundle params = new Bundle();
        params.putString("character", character);
        params.putString("level", level);
        params.putString("score", score);
        FirebaseHelper.logEvent("post_score", params);
    }

    /**
     * The content id is stored under the item_id key. logShare uses the same layout under a
     * different event name.
     */
    public static void logSelectContent(String contentType, String contentId) {
        Bundle params = new Bundle();
        params.putString("content_type", contentType);
        params.putString("item_id", contentId);
        FirebaseHelper.logEvent("select_content", params);
    }

    public static void logTutorialBegin(String name) {
        Bundle params = new Bundle();
        FirebaseHelper.logEvent("tutorial_begin", params);
    }

    public static void logTutorialComplete(String name) {
        Bundle params = new Bundle();
        FirebaseHelper.logEvent("tutorial_complete", params);
    }

    public static void logAchievementUnlocked(String name) {
        Bundle params = new Bundle();
        params.putString("achievement_id", name);
        FirebaseHelper.logEvent("unlock_achievement", params);
    }

    /**
     * Earn and spend use the same key layout and differ only in the event name.
     */
    public static void logEarnVirtualCurrency(String type, int value) {
        Bundle params = new Bundle();
        params.putString("virtual_currency_name", type);
        params.putInt("value", value);
        FirebaseHelper.logEvent("earn_virtual_currency", params);
    }

    public static void logSpendVirtualCurrency(String type, int value) {
        Bundle params = new Bundle();
        params.putString("virtual_currency_name", type);
        params.putInt("value", value);
        FirebaseHelper.logEvent("spend_virtual_currency", params);
    }

    public static void logShare(String contentType, String contentId) {
        Bundle params = new Bundle();
        params.putString("content_type", contentType);
        params.putString("item_id", contentId);
        FirebaseHelper.logEvent("share", params);
    }

    /**
     * The varargs values pass straight through, so a call with no values hands AnalyticsProxy an
     * empty array.
     */
    public static void logEventWithParams(String event, HashMap<String, Object> map, int ...value) {
        AnalyticsProxy.logEventWithParams(event, map, value);
    }

    /**
     * Fixes the value list to a single 0.
     */
    public static void logEventWithParamsDefault(String eventName, HashMap<String, Object> map) {
        logEventWithParams(eventName, map, 0);
    }

    public static void logEventPair(String eventName, String label) {
        AnalyticsProxy.logEventOnceLabel(eventName, label);
    }

    public static void logEventZeroValue(String event) {
        logEventWithValues(event, 0);
    }

    public static void logEventWithValues(final String eventId, int... values) {
        AnalyticsProxy.logEventWithValues(eventId, values);
    }

    public static void logPageView(String page) {
        AnalyticsProxy.logPageView(page);
    }

    /**
     * The flag key is "app_new_event_" plus the event name, and the values play no part in it, so
     * a second call with different values is not sent. The flag is set after sending, so if
     * sending throws, the flag stays unset and the next call retries.
     */
    public static void logEventOnceWithValues(String eventName, int... values) {
        boolean isSend = UserAppHelper.getBoolPref("app_new_event_" + eventName, false);
        if (!isSend) {
            logEventWithValues(eventName, values);
            UserAppHelper.setBoolPref("app_new_event_" + eventName, true);
        }
    }

    /**
     * Shares the "app_new_event_" flag with logEventOnceWithValues and logEventOnceWithMap.
     * Whichever of the three runs first for a name blocks the other two, and the label is not part
     * of the key.
     */
    public static void logEventOnceWithLabel(String eventName, String label, int... values) {
        boolean isSend = UserAppHelper.getBoolPref("app_new_event_" + eventName, false);
        if (!isSend) {
            logEventWithLabel(eventName, label, values);
            UserAppHelper.setBoolPref("app_new_event_" + eventName, true);
        }
    }

    public static void logEventOnceWithMap(String eventName, HashMap<String, Object> map,
                                        int... values) {
        boolean isSend = UserAppHelper.getBoolPref("app_new_event_" + eventName, false);
        if (!isSend) {
            logEventWithParams(eventName, map, values);
            UserAppHelper.setBoolPref("app_new_event_" + eventName, true);
        }
    }

    /**
     * Uses the separate "app_event_" flag, so it is not blocked by the app_new_event_ family, and
     * it sends a single 0 value.
     */
    public static void logEventOnceFlag(String eventId) {
        boolean isLog = UserAppHelper.getBoolPref("app_event_" + eventId, false);
        if (!isLog) {
            logEventZeroValue(eventId);
            UserAppHelper.setBoolPref("app_event_" + eventId, true);
        }
    }

    /**
     * The key includes the label, so each distinct label is sent once. For example, event "lvl"
     * with label "3" gives the key "app_event_lvl_label_3". A null label becomes the text "null"
     * in the key.
     */
    public static void logEventOnceLabel(String eventName, final String label) {
        boolean isLog = UserAppHelper.getBoolPref("app_event_" + eventName + "_label_" + label, false);
        if (!isLog) {
            logEventWithLabelDefault(eventName, label);
            UserAppHelper.setBoolPref("app_event_" + eventName + "_label_" + label, true);
        }
    }

    /**
     * Shares the per-label key with logEventOnceLabel, so once either method has sent a given name
     * and label pair, the other skips it.
     */
    public static void logEventOnceLabelValue(String eventName, final String label, int value) {
        boolean isLog = UserAppHelper.getBoolPref("app_event_" + eventName + "_label_" + label, false);
        if (!isLog) {
            logEventWithLabel(eventName, label, value);
            UserAppHelper.setBoolPref("app_event_" + eventName + "_label_" + label, true);
        }
    }

    /**
     * Goes through the app_new_event_ flag family with the value 0.
     */
    public static void logOnceEventNoValue(String eventName) {
        logEventOnceWithValues(eventName, 0);
    }

    public static void logEventWithLabelDefault(String eventName, String label) {
        logEventWithLabel(eventName, label, 0);
    }

    public static void logEventOnceLabelDefault(String eventName, String label) {
        logEventOnceWithLabel(eventName, label, 0);
    }

    public static void logEventWithMapDefault(String eventName, HashMap<String, Object> map) {
        logEventWithParams(eventName, map, 0);
    }

    public static void initContextEvents(Context context) {
        AnalyticsProxy.initContextEvents(context);
    }

    public static void logEventByName(String eventName) {
        AnalyticsProxy.logEventByName(eventName);
    }

    public static void logEventWithContext(Context context, String eventName,
                                    HashMap<String, Object> map) {
        AnalyticsProxy.logEventWithContext(context, eventName, map);
    }

    public static void logSimpleEvent(String eventName) {
        AnalyticsProxy.logSimpleEvent(eventName);
    }

    public static void logEventWithLabel(String event, final String label, int ...value) {
        AnalyticsProxy.logEventWithLabel(event, label, value);
    }

    /**
     * Builds a JSON string with "mac" and "device_id" entries. The id comes from
     * DevicesUtils.getDeviceId, falling back to the MAC address and then to the Android id. An
     * exception from any lookup is swallowed and leaves that value empty. The method returns null
     * only when building the JSON itself throws.
     */
    public static String getDeviceIdJson(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            String deviceId = "";
            try {
                deviceId = DevicesUtils.getDeviceId(context);
            } catch (Exception e) {
                // ignore
            }
            String macAddress = "";
            try {
                macAddress = DevicesUtils.getMacAddress();
                // The mac entry is added only when getMacAddress does not throw; otherwise the key
                // is absent.
                jsonObject.put("mac", macAddress);
            } catch (Exception e) {
                // ignore
            }
            // TextUtils.isEmpty covers both null and "", so the MAC address is tried whenever
            // getDeviceId produced neither a usable value.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = macAddress;
            }
            if (TextUtils.isEmpty(deviceId)) {
                try {
                    deviceId = DevicesUtils.getAndroidId(context);
                } catch (Exception e) {
                    // ignore
                }
            }
            // If every source fails and deviceId ends up null, org.json removes the key instead of
            // storing a null value.
            jsonObject.put("device_id", deviceId);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void logRevenue(String name, int type, double num) {
        AnalyticsProxy.logRevenue(name, type, num);
    }

    public static void logAppEvent(String eventName) {
        AnalyticsProxy.logAppEvent(eventName);
    }

    public static void initSdk(Context context) {

    }

    /**
     * Of the init methods, only this one goes to AppHelper.init; the others with bodies forward to
     * AnalyticsProxy.
     */
    public static void initLibrary(Context context) {
        AppHelper.init(context);
    }

    public static void initTracking(Context context, String trackId) {

    }

    public static void initAnalyticsSdk(Context context) {
        AnalyticsProxy.initAnalyticsSdk(context);
    }

    public static void logUserEvent(String event) {
        AnalyticsProxy.logUserEvent(event);
    }

}
