/*
 * Reports the online parameter fetch lifecycle to analytics and to the game helper route. Start,
 * success and failure events go to AnalyticsProxy under a name decoded by StringDecoder, and only
 * when a config flag enables them; OSS request events are gated separately by EventTracker.
 * Load-state codes are held until onConfigReady marks the game as initialised, and later codes are
 * forwarded at once. Registered ConfigSuccessListeners are also called for each nonzero code, and
 * registration is synchronized over a lazily created copy-on-write list.
 */
package app.onlineconfig;

import com.common.common.ConfigManager;
import com.common.route.UserGameHelperRoute;

import codec.StringDecoder;
import app.onlineconfig.ConfigSuccessListener;
import app.statistic.AnalyticsProxy;
import statistic.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class OnlineConfigReporter {

    private boolean gameInitialized = false;
    /**
     * -1 means no code is waiting; a later code received before onConfigReady overwrites an
     * earlier one.
     */
    private int pendingCode = -1;
    private String relationId = "";
    private List<ConfigSuccessListener> listeners;

    public void reportStart() {
        if (!isReportEnabled()) {
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("name", "start");
        AnalyticsProxy.trackEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), param, 1);
    }

    /**
     * Replays the held code, if any: onParamLoadState(2) then onParamLoadState(3) before this call
     * forwards only 3. Codes arriving after this call skip the holding step.
     */
    public void onConfigReady() {
        this.gameInitialized = true;
        if (this.pendingCode != -1) {
            OcLog.reportLog(this.pendingCode + "");
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(this.pendingCode);
        }
    }

    public void onParamLoadState(int code) {
        if (this.gameInitialized) {
            OcLog.reportLog("游戏已初始化，直接上报事件，code = " + code);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(code);
        } else {
            OcLog.reportLog("游戏还未初始化，添加事件，code = " + code);
            this.pendingCode = code;
        }
        // Listeners run for every nonzero code, whether it was forwarded or held; iterating a copy
        // lets a listener unregister during the loop.
        List<ConfigSuccessListener> list = this.listeners;
        if (list != null && !list.isEmpty() && code != 0) {
            for (ConfigSuccessListener listener : new ArrayList<>(this.listeners)) {
                listener.onConfigSuccess();
            }
        }
    }

    public void reportConfigSuccess(int size) {
        if (!isReportEnabled()) {
            return;
        }
        OcLog.reportLog("在线参数拉取成功，上报打点OnlineConfig2");
        HashMap<String, Object> param = new HashMap<>();
        param.put("result", "success");
        param.put("count", size);
        AnalyticsProxy.trackEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), param, 1);
    }

    /**
     * Null is ignored; adding the same listener twice keeps both entries, so it is notified twice.
     */
    public synchronized void addConfigSuccessListener(ConfigSuccessListener listener) {
        if (listener == null) {
            return;
        }
        if (this.listeners == null) {
            this.listeners = new CopyOnWriteArrayList<>();
        }
        this.listeners.add(listener);
    }

    /**
     * Gated by the remotecfg business switch, not by isReportEnabled; platform is sent under uuid
     * and errorCode under count, with the last relation id set.
     */
    public void reportOssEvent(boolean success, String url, String platform, int errorCode, int costTime) {
        if (!EventTracker.getInstance().isBizEnabled("remotecfg")) {
            OcLog.log("OSS EVENT BLOCKED");
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("host", url);
        param.put("bizid", "remotecfg_oss");
        param.put("uuid", platform);
        param.put("count", errorCode);
        param.put("relation_id", this.relationId);
        param.put("request_status", success ? "success" : "fail");
        param.put("_duration_ms", costTime);
        EventTracker.getInstance().report(param);
    }

    /**
     * Defaults to false, so start, success and failure events are dropped unless the config turns
     * them on.
     */
    public boolean isReportEnabled() {
        return ConfigManager.getBoolean("isReportOnlineConfigSyncResult", false);
    }

    /**
     * Removes one matching entry; a listener added twice stays registered once.
     */
    public synchronized void removeConfigSuccessListener(ConfigSuccessListener listener) {
        if (listener != null) {
            List<ConfigSuccessListener> list = this.listeners;
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    public void reportFailure() {
        if (!isReportEnabled()) {
            return;
        }
        OcLog.reportLog("在线参数拉取失败，上报打点OnlineConfig2");
        HashMap<String, Object> param = new HashMap<>();
        param.put("result", "failed");
        AnalyticsProxy.trackEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), param, 1);
    }

    /**
     * Attached to each following OSS event; starts as an empty string.
     */
    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }
}
