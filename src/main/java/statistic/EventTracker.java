/*
 * Singleton that decides for each business id whether its requests are reported, and sends each
 * report as a biz_request event through AnalyticsProxy. isBizEnabled rereads the online config on
 * every call, so a changed list takes effect without a restart.
 */
package statistic;

import android.text.TextUtils;

import com.common.common.InstallInfo;

import java.util.Arrays;
import java.util.HashMap;

import app.statistic.AnalyticsProxy;

/**
 * Reports how the SDK's business requests went, one event per request, for the businesses the
 * online config "net_event_bizids" (comma separated) names.
 */
public class EventTracker {
    private static final String BIZ_IDS_KEY = "net_event_bizids";
    private static final String EVENT_NAME = "biz_request";
    private static volatile EventTracker instance;

    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    public boolean isBizEnabled(String bizId) {
        String ids = InstallInfo.getOnlineConfigParams(BIZ_IDS_KEY);
        // Spaces are stripped before splitting, so "a, b" matches "b"; matching is exact and case
        // sensitive, and a null or empty value enables no id.
        return !TextUtils.isEmpty(ids) && Arrays.asList(ids.replace(" ", "").split(",")).contains(bizId);
    }

    public void report(HashMap<String, Object> params) {
        AnalyticsProxy.trackEvent(EVENT_NAME, params);
    }
}
