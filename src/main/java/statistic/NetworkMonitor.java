/*
 * Pairs a request's start with its outcome through the key requestId + url, kept in a concurrent
 * map so that callbacks may come from different threads. onStart stores the start time, and each
 * outcome method logs one line and calls cost, which removes the entry. A start is therefore used
 * up by the first outcome logged for it. getInterceptIds parses the online config again on every
 * call, and isInterceptEnabled is true when that gives at least one id.
 */
package statistic;

import android.os.SystemClock;
import android.text.TextUtils;

import com.common.common.InstallInfo;
import com.common.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches the SDK's network requests: logs each request's outcome with its duration, and
 * names the request ids the online config "net_intercept_ids" (comma separated) blocks.
 */
public class NetworkMonitor {
    private static final String TAG = "COM-NetworkMonitor";
    private static final String INTERCEPT_IDS_KEY = "net_intercept_ids";
    private static volatile NetworkMonitor instance;
    /**
     * Key is requestId followed directly by url; values are elapsedRealtime milliseconds.
     */
    private final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    public boolean isInterceptEnabled() {
        return !getInterceptIds().isEmpty();
    }

    public List<String> getInterceptIds() {
        List<String> ids = new ArrayList<>();
        String cfg = InstallInfo.getOnlineConfigParams(INTERCEPT_IDS_KEY);
        if (!TextUtils.isEmpty(cfg)) {
            // Ids are trimmed and blanks are dropped, so " a, ,b" gives [a, b]; a null or empty
            // value gives an empty list.
            for (String id : cfg.split(",")) {
                if (!TextUtils.isEmpty(id.trim())) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    public void onStart(String url, String requestId, String protocolType) {
        // A second onStart with the same id and url overwrites the first start time, so cost
        // measures from the later one.
        startTimes.put(requestId + url, SystemClock.elapsedRealtime());
        Logger.log(TAG, "start " + protocolType + " id=" + requestId + " " + url);
    }

    public void onSuccess(String url, String requestId, String protocolType, int responseCode) {
        Logger.log(TAG, "success " + protocolType + " id=" + requestId + " code=" + responseCode
                + " " + cost(url, requestId) + "ms " + url);
    }

    public void onTimeoutFail(String url, String requestId, String failMessage, int responseCode) {
        Logger.warn(TAG, "timeout id=" + requestId + " code=" + responseCode + " " + failMessage
                + " " + cost(url, requestId) + "ms " + url);
    }

    public void onFail(String url, String requestId, String protocolType, String failMessage, int responseCode) {
        Logger.warn(TAG, "fail " + protocolType + " id=" + requestId + " code=" + responseCode + " "
                + failMessage + " " + cost(url, requestId) + "ms " + url);
    }

    public void onCodeFail(String url, String requestId, String protocolType, String failMessage,
                           String responseContent, int responseCode) {
        Logger.warn(TAG, "code fail " + protocolType + " id=" + requestId + " code=" + responseCode + " "
                + failMessage + " content=" + responseContent + " " + cost(url, requestId) + "ms " + url);
    }

    /** Milliseconds since the request started, -1 when its start was not seen. */
    private long cost(String url, String requestId) {
        // The entry is removed rather than read, so a second outcome for the same request logs -1.
        Long start = startTimes.remove(requestId + url);
        // Example: a start at 1000 ms and an outcome at 1250 ms give 250.
        return start != null ? SystemClock.elapsedRealtime() - start : -1;
    }
}
