/*
 * Keeps one shared instance that wires a cache store, a listener hub and a network requester
 * together, and hands public calls on to them. The constructor loads the cached request hash
 * before the requester is built, and initialize() starts the periodic fetch. Reading a value
 * through getConfigValue also triggers a pending event report for that key.
 */
package app.onlineconfig;

import com.common.common.UserAppHelper;
import com.common.common.utils.Logger;

import java.util.HashMap;

/**
 * 在线参数管理类，负责：
 * <ul>
 * <li>在线参数的数据管理</li>
 * <li>请求、上报</li>
 * <li>重试机制</li>
 * <li>注册监听</li>
 * </ul>
 */
public class OnlineConfigManager {
    // 在线参数的缓存
    private final OnlineConfigStore store;
    private final OnlineConfigReporter listenerHub;
    private final OnlineConfigRequester requester;

    /**
     * volatile so the double-checked lookup in getInstance never hands out an instance whose
     * construction another thread has not finished publishing.
     */
    private static volatile OnlineConfigManager instance;

    private OnlineConfigManager() {
        store = new OnlineConfigStore();
        listenerHub = new OnlineConfigReporter();

        // Loaded before the requester exists, so the first config request can include the cached
        // hash.
        store.loadCachedRequestHash();

        requester = new OnlineConfigRequester(
            UserAppHelper.getApplication(),
            store,
            listenerHub
        );

    }

    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            synchronized (OnlineConfigManager.class) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the scheduled fetch; getInstance alone does not touch the network.
     */
    public void initialize() {
        requester.initScheduler();
    }

    public String getConfigJson() {
        return store.getRequestHash();
    }

    public String getConfigVersion() {
        return store.getCachedToken();
    }

    public HashMap<String, String> getAllConfig() {
        HashMap<String, String> res = store.getCachedParams();
        if (Logger.isDebugEnabled()) {
            OcLog.log("Get merged all online config params = " +
                    res.toString().replace("\n", ""));
        }
        return res;
    }

    public long getLastUpdateTime() {
        return store.getEstimatedServerTime();
    }

    public String getConfigValue(String key) {
        String value = store.getCachedParam(key);

        // 上报.
        requester.reportIfPending(key);

        if (Logger.isDebugEnabled()) {
            OcLog.log("" + key + ", value:" + value);
        }

        return value;
    }

    public void addConfigSuccessListener(ConfigSuccessListener listener) {
        listenerHub.addConfigSuccessListener(listener);
    }

    public void removeConfigSuccessListener(ConfigSuccessListener listener) {
        listenerHub.removeConfigSuccessListener(listener);
    }

    public boolean isConfigReady() {
        return store.isOnlineFetched();
    }

    /**
     * Returns false when initialize() has not run yet, or when a fetch is in progress and force is
     * false.
     */
    public boolean refreshOnline(boolean force) {
        return requester.refresh(force);
    }

    public void refreshListeners() {
        listenerHub.onConfigReady();
    }

    public void retryPendingReports() {
        requester.reportPendingEvents();
    }

}
