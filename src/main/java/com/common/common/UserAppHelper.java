/*
 * Process-wide singleton that sets up the app's shared services at startup and offers static
 * shortcuts to them. init() takes the main Application from UserAppEnv and sets up, in turn, the
 * store, the work scheduler, channel data, the startup initializer and Volley encryption data. It
 * then registers a request interceptor that passes each request lifecycle event to NetworkMonitor,
 * and starts StartupTask only in the main process. Startup tasks are tracked by name in
 * taskStates: loadTaskState seeds an entry, markTaskDone sets it and allTasksFinished checks it.
 * exitApp saves config, logs close events, kills the package's processes and ends the VM; most
 * other static methods delegate to utility singletons through getApplication().
 */
package com.common.common;

import startup.StartupInitializer;
import startup.StartupTask;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.statistic.AnalyticsProxy;
import statistic.NetworkMonitor;

import codec.StringDecoder;

import monitor.ThreadInfoCallback;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.UserAppEnv;
import com.common.common.store.CMStore;
import com.common.common.store.StoreConfig;
import com.common.common.utils.ActivityLifecycleUtils;
import com.common.common.utils.AppConfigStore;
import com.common.common.utils.AppFileUtil;
import com.common.common.utils.CacheUtil;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DensityUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.EventLogger;
import com.common.common.utils.Logger;
import com.common.common.utils.ProcessUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.ToastUtil;
import com.common.common.utils.UnionIdUtil;
import com.common.common.utils.VersionRecorder;
import com.common.common.workmanager.TaskScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Common function
 */
public class UserAppHelper {
    private static final String SDK_TAG = "COM-UserAppHelper";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to threads that skip the lock.
     */
    private static volatile UserAppHelper instance;
    private static boolean debugEnabled;
    protected static boolean appStarted;
    protected static boolean exiting;
    /**
     * Read from UserAppEnv when the singleton is built, then read again at the start of init(), so
     * a later call to init picks up the current main Application.
     */
    private Application application = UserAppEnv.getAppMain();
    private boolean ready = true;
    private boolean initialized = false;
    protected Context appContext = null;
    /**
     * Startup task name to completion flag. It is a plain HashMap with no locking in this class.
     * Values put here are never null: loadTaskState and markTaskDone only store boxed primitives.
     */
    private Map<String, Boolean> taskStates = new HashMap<>();
    protected boolean infoRestored = false;
    public static String appVersion;
    /**
     * Starts empty and only changes through recordCurrentActivity.
     */
    public static String currentActivityName = "";

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static UserAppHelper getInstance() {
        if (instance == null) {
            synchronized (UserAppHelper.class) {
                if (instance == null) {
                    instance = new UserAppHelper();
                }
            }
        }
        return instance;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * A null activity leaves the previously recorded class name in place rather than clearing it.
     */
    public void recordCurrentActivity(Activity activity) {
        if (activity != null) {
            currentActivityName = activity.getClass().getName();
        }
    }

    public interface InitTask {
        void execute();

    }

    /**
     * Marks a startup task done in memory and, unless it must run on every launch, persists that
     * state under a key made of a decoded prefix plus the task name. loadTaskState reads the same
     * key back on a later launch. Example: markTaskDone("login", false) stores login→true and
     * writes the preference, and the next launch's loadTaskState("login", false) then loads true.
     * A task already marked true returns at once, so repeat calls neither rewrite the preference
     * nor log again.
     */
    public void markTaskDone(String taskName, boolean everyLaunch) {
        if (taskStates.containsKey(taskName) && taskStates.get(taskName)) {
            return;
        }
        taskStates.put(taskName, true);
        if (!everyLaunch) {
            SharedPreferencesUtil.getInstance().setBoolean(getApplication(), StringDecoder.decode(new byte[]{}, new byte[]{}) + taskName, true);
        }

        logMessage(SDK_TAG,"启动任务通知完成(任务名称:"+taskName+",是否每次启动任务:"+everyLaunch+")");
    }

    public void clearExitFlag() {
        exiting = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup runs in a fixed sequence in every process that calls it. The Volley interceptor is
     * registered before StartupTask.start, and only the main process reaches that start call.
     */
    public void init() {
        application = UserAppEnv.getAppMain();
        initStore(application);
        initWorkManager();
        ChannelUtil.getInstance().init(application);
        StartupInitializer.init(application);
        initVolley();
        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            @Override
            public void networkOnStart(String fullUrl, String protocolType, String requestId) {
                // TextUtils.isEmpty treats null as empty, so every callback here hands
                // NetworkMonitor an empty string instead of a null request id.
                if (TextUtils.isEmpty(requestId)) {
                    requestId = "";
                }
                NetworkMonitor.getInstance().onStart(fullUrl, requestId, protocolType);
            }

            @Override
            public boolean isNetworkReachable() {
                return true;
            }

            @Override
            public boolean isRequestOnIntercept(String protocol, String id) {
                // Returns false whenever interception is switched off in NetworkMonitor. For the
                // "remotecfg" id it logs the URL and never intercepts a protocol containing
                // "appUpgrade". Any other request is intercepted only if its id is in the
                // monitor's list. Example: id "remotecfg" with an appUpgrade URL gives false even
                // when "remotecfg" is listed, and a null id always gives false.
                boolean isOpenOnIntercept = NetworkMonitor.getInstance().isInterceptEnabled();
                if (!isOpenOnIntercept) {
                    return false;
                }
                List<String> interceptIds = NetworkMonitor.getInstance().getInterceptIds();
                if (id != null && id.equals("remotecfg")) {
                    Logger.log(SDK_TAG, "CONFIG URL = " + protocol);
                    if (protocol.contains("appUpgrade")) {
                        return false;
                    }
                }
                // 如果包含id，则拦截
                return id != null && interceptIds.contains(id);
            }

            @Override
            public void networkOnSuccess(String fullUrl, String protocolType, int responseCode, String requestId) {
                if (TextUtils.isEmpty(requestId)) {
                    requestId = "";
                }
                NetworkMonitor.getInstance().onSuccess(fullUrl, requestId, protocolType, responseCode);
            }

            @Override
            public void networkOnTimeoutFail(String fullUrl, String protocolType, String failMessage, int responseCode, String requestId) {
                if (TextUtils.isEmpty(requestId)) {
                    requestId = "";
                }
                NetworkMonitor.getInstance().onTimeoutFail(fullUrl, requestId, failMessage, responseCode);
            }

            @Override
            public void networkOnFail(String fullUrl, String protocolType, String failMessage, int responseCode, String requestId) {
                if (TextUtils.isEmpty(requestId)) {
                    requestId = "";
                }
                NetworkMonitor.getInstance().onFail(fullUrl, requestId, protocolType, failMessage, responseCode);
            }

            @Override
            public void networkOnCodeFail(String fullUrl, String protocolType, String failMessage, String responseContent, int responseCode, String requestId) {
                if (TextUtils.isEmpty(requestId)) {
                    requestId = "";
                }
                NetworkMonitor.getInstance().onCodeFail(fullUrl, requestId, protocolType, failMessage, responseContent, responseCode);
            }
        });
        // Secondary processes get the services above but do not run the startup task sequence.
        if (ProcessUtil.isMainProcess(application)) {
            StartupTask.start();
        }
    }


    public boolean isPaused() {
        return paused;
    }

    //get app instance
    public static Application getApplication() {
        // Goes through getInstance, so the singleton is created on first use. Returns whatever the
        // instance's application field holds at that moment, which every pref helper below depends
        // on.
        return UserAppHelper.getInstance().application;
    }

    /**
     * The three APISIX settings default to empty strings when ConfigManager has no value, and are
     * passed to Volley in that order.
     */
    private void initVolley() {
        String app_id = ConfigManager.getString("APISIX_APPID", "");
        String key = ConfigManager.getString("APISIX_KEY", "");
        String publicKey = ConfigManager.getString("APISIX_PUBLIC_KEY", "");
        VolleySingleton.initEncryptionData(app_id, key, publicKey);//apix_appid, apisix_key apisix_public_key
    }

    @Deprecated
    public static void logMessage(String TAG, String msg) {
        Logger.log(TAG, msg);
    }

    @Deprecated
    public static void logInfo(String msg) {
        Logger.log(SDK_TAG, msg);
    }

    @Deprecated
    public static void logWarn(String msg) {
        Logger.warn(SDK_TAG, msg);
    }

    @Deprecated
    public static boolean isLogEnabled() {
        return Logger.isEnabled();
    }

    @Deprecated
    public static void setDebugLog(boolean enable) {
        DensityUtils.setDebugLog(enable);
    }

    @Deprecated
    public static boolean isRooted() {
        return DevicesUtils.isRooted();
    }

    /**
     * Level 1 returns the stored "COM-game-debug" value, defaulting to 0. Level 3 returns 1 only
     * when that stored value is exactly 1 and logging is enabled. Level 2 and any other level
     * return 0. Example: stored 1 with logging off gives 0 at level 3 but 1 at level 1.
     */
    public static int getDebugStatus(int level) {
        int result = 0;
        switch (level) {
            case 1:
                result = getIntPref("COM-game-debug", 0);
                break;
            case 2:
            default:
                break;
            case 3:
                if (getIntPref("COM-game-debug", 0) == 1 && isLogEnabled()) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
        }
        logMessage(SDK_TAG, "getAppDebugStatic---debugLevel:" + level + ",result:" + result);
        return result;
    }

    /**
     * Writes the same "COM-game-debug" preference that getDebugStatus reads for levels 1 and 3.
     */
    public static void setDebugStatic(int debug) {
        logMessage(SDK_TAG, "setAppDebugStatic---debug:" + debug);
        setIntPref("COM-game-debug", debug);
    }

    public static void setAppType(AppType appType) {
        AppEnvironment.appType = appType;
    }

    public static String getAppTypeName() {
        return AppEnvironment.appType.name;
    }

    public static String getAppVersionName() {
        return UnionIdUtil.getInstance().getUmengAppKey();
    }

    /**
     * 是否退出游戏
     *
     * @return
     */
    public static boolean isExiting() {
        // With no Application attached the app is reported as exiting, whatever the exiting flag
        // says.
        if (getApplication() == null) {
            return true;
        } else {
            return exiting;
        }
    }

    public static boolean hasConfigFlag() {
        String channel = ChannelUtil.getInstance().getChannel();
        if (channel.contains("")) {
            return ConfigManager.getBoolean("", false);
        }
        return false;
    }

    /*退出游戏*/
    public void exitApp() {
        // Config is saved before any process is killed, so saved state is written first. exiting
        // becomes true just before the kill, and clearExitFlag is the only reset.
        logInfo("app exit..");
        UserAppHelper.getInstance().persistState();
        /*统计杀进程/退出应用*/
        AnalyticsProxy.logEventWithLabel("app", "app_close");
        AnalyticsProxy.logEventByName("app_close");
        EventLogger.initSdk(UserAppHelper.getApplication());
        exiting = true;
        UserAppHelper.killAppProcesses(UserAppHelper.getApplication());
        System.exit(0);
    }

    @Deprecated
    public static boolean getBoolPref(String k, boolean def) {
        return SharedPreferencesUtil.getInstance().getBoolean(getApplication(), k, def);
    }

    @Deprecated
    public static String getStringPref(String k, String def) {
        return SharedPreferencesUtil.getInstance().getString(getApplication(), k, def);
    }

    @Deprecated
    public static int getIntPref(String k, int def) {
        return SharedPreferencesUtil.getInstance().getInt(getApplication(), k, def);
    }

    @Deprecated
    public static void setBoolPref(String k, boolean v) {
        SharedPreferencesUtil.getInstance().setBoolean(getApplication(), k, v);
    }

    @Deprecated
    public static void setStringPref(String k, String v) {
        SharedPreferencesUtil.getInstance().setString(getApplication(), k, v);
    }

    @Deprecated
    public static void setIntPref(String k, int v) {
        SharedPreferencesUtil.getInstance().setInt(getApplication(), k, v);
    }

    @Deprecated
    public static void removePref(Context ctx, String k) {
        SharedPreferencesUtil.getInstance().remove(ctx, k);
    }

    // 杀死当前应用包名下的所有进程
    public static void killAppProcesses(Context context) {
        if (context == null) {
            return;
        }
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> processInfoIterator = null;
            if (processInfos != null && !processInfos.isEmpty()) {
                processInfoIterator = processInfos.iterator();
            }
            if (processInfoIterator == null) {
                return;
            }
            List<Integer> pids = new ArrayList<>();
            String packageName = context.getPackageName();
            while (processInfoIterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = processInfoIterator.next();
                if (runningAppProcessInfo.processName.startsWith(packageName)) {
                    pids.add(runningAppProcessInfo.pid);
                }
            }
            for (int pid : pids) {
                if (pid != 0) {
                    Logger.log("COM-BaseActivity", "killProcess：" + pid);
                    android.os.Process.killProcess(pid);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Deprecated
    public static String getAppChannel(Context context) {
        return ChannelUtil.getInstance().getAppChannel();
    }

    public boolean isInfoRestored() {
        return infoRestored;
    }

    /**
     * 恢复后台恢复信息
     */
    public void restoreAppInfo() {
        // One-shot: only the first call sets the flag and logs. Later calls do nothing, and
        // isInfoRestored reports the state.
        if (!infoRestored) {
            infoRestored = true;
            logInfo("还原应用信息了");
        }
    }

    @Deprecated
    public static String getAppToken() {
        return ChannelUtil.getInstance().getChannel();
    }

    public Context getAppContext() {
        return appContext;
    }

    @Deprecated
    public static String getDeviceToken() {
        return DensityUtils.getDeviceToken(getApplication());
    }

    @Deprecated
    public static boolean isAppForeground() {
        return ActivityLifecycleUtils.getInstance(UserAppHelper.getApplication()).isAppForeground();
    }

    @Deprecated
    public static String getAppKey() {
        return ChannelUtil.getInstance().getChannel();
    }

    @Deprecated
    public static String getSessionKey() {
        return ChannelUtil.getInstance().getChannelName();
    }

    @Deprecated
    public static void putBoolPref(Context ctx, String key, boolean value) {
        ToastUtil.getInstance().showToastOnUiThread(ctx, key, value);
    }

    @Deprecated
    public static void putPrefString(Context ctx, String key, String value) {
        SharedPreferencesUtil.getInstance().setString(ctx, key, value);
    }

    @Deprecated
    public static String getIpAddress(Context context) {
        return DevicesUtils.getIpAddress(context);
    }

    @Deprecated
    public static String getMacAddress() {
        return DevicesUtils.getMacAddress();
    }

    /**
     * Returns -2 when no value has been stored. setGameDebugLevel writes the same decoded key.
     */
    public static int getDebugLevel() {
        return getIntPref(StringDecoder.decode(new byte[]{}, new byte[]{}), -2);
    }

    @Deprecated
    public static String getDeviceOs() {
        return DensityUtils.getDeviceOs();
    }

    @Deprecated
    public static String getOsVersion() {
        return DevicesUtils.getOsVersion();
    }

    @Deprecated
    public static String getDeviceModel() {
        return DevicesUtils.getDeviceModel();
    }

    @Deprecated
    public static void setNetworkDebug(boolean debug) {
        AnalyticsProxy.setDebug(debug);
    }


    public static void setGameDebugLevel(int value) {
        setIntPref(StringDecoder.decode(new byte[]{}, new byte[]{}), value);
    }

    @Deprecated
    public static Uri getFileUri(Context context, File file) {
        return AppFileUtil.getFileUri(context, file);
    }

    @Deprecated
    public static String getDeviceImei(Context context) {
        return DevicesUtils.getDeviceImei(context);
    }

    public static String getDeviceId(Context context) {
        return DevicesUtils.getDeviceId(context);
    }

    @Deprecated
    public static String getDeviceUuid(Context context) {
        return VersionRecorder.getInstance().getVersionName(context);
    }

    @Deprecated
    public static String getDeviceStatus(boolean charging) {
        return DevicesUtils.getDeviceStatus(charging);
    }

    @Deprecated
    public static List<Activity> getActivities() {
        return ActivityLifecycleUtils.getInstance(UserAppHelper.getApplication()).getActivities();
    }

    @Deprecated
    public static Activity getTopActivity() {
        return ActivityLifecycleUtils.getInstance(UserAppHelper.getApplication()).getTopActivity();
    }

    @Deprecated
    public static void clearPref(String key) {
        SharedPreferencesUtil.getInstance().remove(getApplication(), key);
    }

    @Deprecated
    public static long getCacheSize() {
        return CacheUtil.getInstance().getCacheSize(UserAppHelper.getApplication());
    }

    @Deprecated
    public static int getFileState(Context context, File file) {
        return CacheUtil.getInstance().getFileState(context, file);
    }

    @Deprecated
    public static String getProcessName(Context context) {
        return ProcessUtil.getProcessName(context);
    }

    @Deprecated
    public static ExecutorService getWorkExecutor() {
        return TaskScheduler.getExecutor();
    }

    @Deprecated
    public static String getConfigString() {
        return AppConfigStore.getInstance().getConfigString();
    }

    @Deprecated
    public static void handleIntent(Intent intent) {
        AppConfigStore.getInstance().handleIntent(intent);
    }

    @Deprecated
    public static void setConfigString(String cfg) {
        AppConfigStore.getInstance().setConfigString(cfg);
    }

    @Deprecated
    public static Map<String, Object> getConfigMap(String key) {
        return AppConfigStore.getInstance().getConfigMap(key);
    }

    /**
     * Passes the debug flag and "0" to the scheduler. Thread information it reports is sent to
     * analytics as "cmwm_thread_info", and its log lines go through logMessage.
     */
    private void initWorkManager() {
        TaskScheduler.init(UserAppHelper.isDebugMode(), "0", new ThreadInfoCallback() {
            @Override
            public void onThreadInfo(HashMap<String, Object> params) {
                AnalyticsProxy.report("cmwm_thread_info", params);//thread_info
            }


            @Override
            public void onLog(String tag, String msg) {
                logMessage(tag, msg);
            }
        });
    }

    public static boolean isDebugMode() {
        return AppEnvironment.debug;
    }

    private void initStore(Context context) {
        // The store's config reads debug mode live on each call, so log output follows later
        // changes to AppEnvironment.debug. getContext hands back the context given to initStore,
        // which init() passes as the Application.
        CMStore.init(context, new StoreConfig() {
            @Override
            public boolean isDebug() {
                return UserAppHelper.isDebugMode();
            }

            @Override
            public void log(String tag, String msg) {
                if (isDebug()) {
                    Log.i(tag, msg);
                }
            }

            @Override
            public Context getContext() {
                return context;
            }
        });
    }

    /**
     * Runs each non-null task synchronously in list order on the calling thread. A null list does
     * nothing.
     */
    public void runInitTasks() {
        if (null != initTasks) {
            for (InitTask task : initTasks) {
                if (task != null) {
                    task.execute();
                }
            }
        }
    }

    private List<InitTask> initTasks;

    /**
     * With no registered tasks it logs that fact and returns true. Otherwise it stops at the first
     * entry that is not true and logs its name. Example: {a:true, b:false} returns false.
     * Iteration follows HashMap order, so when several tasks are unfinished, which one is logged
     * is not fixed.
     */
    public boolean allTasksFinished() {
        if (taskStates.size() == 0) {
            logMessage(SDK_TAG, "没有注册启动任务");
            return true;
        }
        boolean result = true;
        for (Map.Entry<String, Boolean> entry : taskStates.entrySet()) {
            if (entry.getValue() == null || !entry.getValue()) {
                result = false;
                if (entry.getKey() != null) {
                    logMessage(SDK_TAG, "启动任务未完成"+"(taskName:"+entry.getKey()+")");
                }
                break;
            }
        }
        return result;
    }

    /**
     * Every-launch tasks always start as not done. Other tasks take their persisted flag,
     * defaulting to false. The put overwrites any existing entry, so calling this after
     * markTaskDone resets an every-launch task to false.
     */
    public void loadTaskState(String taskName, boolean everyLaunch) {
        boolean taskState;
        if (everyLaunch) {
            taskState = false;
        } else {
            taskState = SharedPreferencesUtil.getInstance().getBoolean(getApplication(), StringDecoder.decode(new byte[]{}, new byte[]{}) + taskName, false);
        }
        taskStates.put(taskName, taskState);
        logMessage(SDK_TAG,""+taskName+",是否每次启动任务:"+everyLaunch+""+taskState+")");
    }

    public void persistState() {
        AppConfigStore.getInstance().save(getApplication());
    }

    /**
     * Only written through setPaused and only read through isPaused; nothing in this class changes
     * it during init or exit.
     */
    protected boolean paused;

    /**
     * appStarted is static, so "app started" is logged only on the first call in the process.
     * Every call, including later ones, replaces appContext, which getAppContext returns.
     */
    public void attachContext(Context context) {
        if (!appStarted) {
            logInfo("app started...");
            appStarted = true;
        }
        appContext = context;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * One-way switch: no method in this class sets debugEnabled back to false.
     */
    public static void enableDebug() {
        debugEnabled = true;
    }


}
