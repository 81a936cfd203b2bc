/*
 * Funnels the event-logging methods into trackEvent. trackEvent drops events that the online
 * filter lists, then lets StatisticManager decide whether the event goes on, and then hands the
 * name and parameter map to FirebaseHelper. The public entry points differ only in how they build
 * the map, adding a label, a timestamp, a screen name or revenue fields, and in whether they pass
 * flags. logEventOnceLabel is the one event path that skips trackEvent.
 */
package app.statistic;

import android.content.Context;

import com.common.common.utils.EventLogger;
import com.common.common.utils.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计入口：事件先经在线过滤列表与 StatisticManager（抽样、计数、当前事件记录），通过后发给 Firebase。
 */
public class AnalyticsProxy {
    private static final String TAG = "COM-AnalyticsProxy";
    /**
     * Volatile so that a setDebug call on one thread is seen by trackEvent on any other; it only
     * adds a log line with the full parameters.
     */
    private static volatile boolean debug = false;

    public static void setDebug(boolean debug) {
        AnalyticsProxy.debug = debug;
    }

    /**
     * values 中任一值带有 flag 位即为 true。
     */
    public static boolean hasFlag(int flag, int... values) {
        // A null varargs array, as from passing (int[]) null, holds no flags.
        if (values == null) {
            return false;
        }
        for (int value : values) {
            // Every bit of flag must be set in the value: for flag 0b0110, the value 0b0111
            // matches but 0b0100 does not. A flag of 0 matches any value.
            if ((value & flag) == flag) {
                return true;
            }
        }
        return false;
    }

    public static void trackEvent(String event, HashMap<String, Object> params, int... flags) {
        // A null map is replaced so that StatisticManager and Firebase always get a non-null map.
        if (params == null) {
            params = new HashMap<>();
        }
        // The online filter is checked first, so a filtered event never reaches
        // StatisticManager.trackEvent.
        if (EventFilter.getInstance().isFiltered(event)) {
            Logger.log(TAG, "event filtered by online config, event = " + event);
            return;
        }
        // A false answer from StatisticManager ends the event here; the flags go only to it and
        // never to Firebase.
        if (!StatisticManager.getInstance().trackEvent(event, params, flags)) {
            Logger.log(TAG, "event not sampled, event = " + event);
            return;
        }
        if (debug) {
            Logger.log(TAG, "event = " + event + ", params = " + params);
        }
        FirebaseHelper.logEventMap(event, params);
    }

    public static void onEvent(String event, HashMap<String, Object> params) {
        trackEvent(event, params);
    }

    public static void report(String event, HashMap<String, Object> params) {
        trackEvent(event, params);
    }

    public static void reportEvent(String event, Map<String, ?> params, int... flags) {
        // Copies the map so that any value type fits the HashMap<String, Object> that trackEvent
        // takes; a null params throws NullPointerException here, before the null check in
        // trackEvent.
        trackEvent(event, new HashMap<String, Object>(params), flags);
    }

    public static void logEvent(String event, HashMap<String, Object> params, int... flags) {
        trackEvent(event, params, flags);
    }

    public static void logEventWithParams(String event, HashMap<String, Object> params, int... flags) {
        trackEvent(event, params, flags);
    }

    /**
     * Sends the event with an empty parameter map and the given flags.
     */
    public static void logEventWithValues(String event, int... flags) {
        trackEvent(event, new HashMap<String, Object>(), flags);
    }

    public static void logEventWithLabel(String event, String label, int... flags) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("label", label);
        trackEvent(event, params, flags);
    }

    public static void logEventWithTimestamp(String event, HashMap<String, Object> params, Date date, int... flags) {
        // Writes the date as epoch milliseconds into the caller's own map, so the caller sees the
        // timestamp key afterwards; params and date must not be null.
        params.put("timestamp", date.getTime());
        trackEvent(event, params, flags);
    }

    /**
     * The context is not passed on; the event goes through trackEvent with no flags.
     */
    public static void logEventWithContext(Context context, String event, HashMap<String, Object> params) {
        trackEvent(event, params);
    }

    /**
     * Bypasses the filter, StatisticManager and the debug log, and hands the event to EventLogger
     * instead.
     */
    public static void logEventOnceLabel(String event, String label) {
        EventLogger.logEventOnceLabel(event, label);
    }

    public static void logEventByName(String event) {
        trackEvent(event, new HashMap<String, Object>());
    }

    public static void logSimpleEvent(String event) {
        trackEvent(event, new HashMap<String, Object>());
    }

    public static void logAppEvent(String event) {
        trackEvent(event, new HashMap<String, Object>());
    }

    public static void logUserEvent(String event) {
        trackEvent(event, new HashMap<String, Object>());
    }

    /**
     * Page views are sent as the event screen_view, with the page under screen_name.
     */
    public static void logPageView(String page) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("screen_name", page);
        trackEvent("screen_view", params);
    }

    /**
     * Type and value are boxed into the map as Integer and Double.
     */
    public static void logRevenue(String event, int type, double value) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("type", type);
        params.put("value", value);
        trackEvent(event, params);
    }

    public static void reportLiveTimeLevel(int level) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("level", level);
        trackEvent("app_run_level", params);
    }

    public static void onAppForeground() {
        trackEvent("app_foreground", new HashMap<String, Object>());
    }

    public static void onAppBackground(Context context) {
        trackEvent("app_background", new HashMap<String, Object>());
    }

    /**
     * Starts only Firebase analytics; initContextEvents also starts FCM through AppHelper.
     */
    public static void initAnalyticsSdk(Context context) {
        FirebaseHelper.initAnalytics(context);
    }

    public static void initContextEvents(Context context) {
        AppHelper.init(context);
    }
}
