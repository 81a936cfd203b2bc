/*
 * Hands out the SDK's background executors: eight lazily built thread pools, two HandlerThreads
 * with their handlers, a single-thread init executor and a main-thread runner. Each pool getter
 * reads its volatile field. When needsRebuild finds the pool missing, or built unmanaged while
 * SdkSwitchManager is now enabled, the getter rebuilds it under the class lock from
 * buildPoolConfig. buildPoolConfig starts from a fixed preset in presetConfig and, only while the
 * switch is enabled, marks it managed and applies per-key overrides from the thread pool settings
 * JSON. The postXxx methods submit a task to the matching pool, thread or handler.
 */
package com.bytedance.sdk.openadsdk.mediation.kyt.threads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.bytedance.sdk.component.thread.pool.ExecTask;
import com.bytedance.sdk.component.thread.pool.ThreadPoolConfig;
import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.openadsdk.mediation.core.config.SdkSwitchManager;
import com.bytedance.sdk.openadsdk.mediation.core.config.MediationSettings;
import com.bytedance.sdk.openadsdk.report.ErrorReporter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * All state is static, and the class lock guards every lazy pool build and the init executor.
 */
public class MediationExecutors {
    /**
     * Backs getLooperHandler; it is started by the static block and replaced by startLooperThread
     * whenever it is no longer alive.
     */
    private static HandlerThread looperThread;
    /**
     * workThread and workHandler are replaced together by startWorkThread, and isWorkThreadAlive
     * requires both to be set.
     */
    private static HandlerThread workThread;
    private static Handler workHandler;

    /**
     * Created on the first postInit via double-checked locking; volatile so other threads see the
     * fully built executor.
     */
    private static volatile ExecutorService initPool;
    /**
     * Each pool field is written only under the class lock and read once into a local on the fast
     * path, so one getter call never mixes two instances.
     */
    private static volatile ThreadPoolConfig defaultPool;
    private static volatile ThreadPoolConfig secondaryPool;
    private static volatile ThreadPoolConfig logUploadPool;
    private static volatile ThreadPoolConfig logSavePool;
    private static volatile ThreadPoolConfig commonPool;
    private static volatile ThreadPoolConfig generalPool;
    private static volatile ThreadPoolConfig callbackPool;
    private static volatile ThreadPoolConfig workerPool;


    static {
        // Both threads start when the class loads, so the first handler request normally finds
        // them alive; a failure here is reported, and the next get call tries again.
        startWorkThread();
        startLooperThread();

    }

    /**
     * generalPool is built with the empty key, which presetConfig turns into the default preset.
     */
    public static void postGeneral(ExecTask t) {
        getGeneralPool().execute(t);
    }

    public static void postWorker(ExecTask t) {
        getWorkerPool().execute(t);
    }

    /**
     * The handler is checked too, because startWorkThread can fail after the thread starts but
     * before the handler is created.
     */
    private static boolean isWorkThreadAlive() {
        return workThread != null && workThread.isAlive() && workHandler != null;
    }

    /**
     * Restarts the work thread if it died or never started; the returned handler can still be null
     * if that restart also fails.
     */
    public static Handler getWorkHandler() {
        if (!isWorkThreadAlive()) {
            startWorkThread();
        }

        return workHandler;
    }

    private static boolean isLooperThreadAlive() {
        return looperThread != null && looperThread.isAlive();
    }

    /**
     * This double-checked lazy build is shared by all eight pool getters: read the volatile field
     * once, then recheck under the class lock and rebuild. On a build failure the error is
     * reported and logged, the field keeps its old value, and that value is returned.
     */
    private static ThreadPoolExecutor getGeneralPool() {
        ThreadPoolConfig config = generalPool;
        if (needsRebuild(config)) {
            synchronized (MediationExecutors.class) {
                if (needsRebuild(generalPool)) {
                    try {
                        // The empty key gives the default preset: 8 core, 16 max, create size 2.
                        generalPool = buildPoolConfig("").build();
                    } catch (Throwable e) {
                        ErrorReporter.report(e, "", "", "", 173, "");
                        Logger.error("PAGMediationSDK", e.getMessage());
                    }
                }
                // Reread inside the lock so a pool built by a thread that won the race is returned
                // instead of the stale local.
                config = generalPool;
            }
        }

        return config;
    }

    /**
     * Same pattern and default preset as getGeneralPool, but a separate pool instance, so tasks
     * here do not wait in the general pool's queue.
     */
    private static ThreadPoolExecutor getSecondaryPool() {
        ThreadPoolConfig config = secondaryPool;
        if (needsRebuild(config)) {
            synchronized (MediationExecutors.class) {
                if (needsRebuild(secondaryPool)) {
                    try {
                        secondaryPool = buildPoolConfig("").build();
                    } catch (Throwable e) {
                        ErrorReporter.report(e, "", "", "", 146, "");
                        Logger.error("PAGMediationSDK", e.getMessage());
                    }
                }
                config = secondaryPool;
            }
        }

        return config;
    }

    /**
     * Starts from the "logupload" preset: a fixed 8 threads over an unbounded LinkedBlockingQueue.
     */
    private static ThreadPoolExecutor getLogUploadPool() {
        ThreadPoolConfig config = logUploadPool;
        if (needsRebuild(config)) {
            synchronized (MediationExecutors.class) {
                if (needsRebuild(logUploadPool)) {
                    try {
                        logUploadPool = buildPoolConfig("logupload").build();
                    } catch (Throwable e) {
                        ErrorReporter.report(e, "", "", "", 277, "");
                        Logger.error("PAGMediationSDK", e.getMessage());
                    }
                }
                config = logUploadPool;
            }
        }

        return config;
    }

    /**
     * Wraps the looper thread in a new Handler on every call, so a caller that needs
     * removeCallbacks must keep the handler it got.
     */
    public static Handler getLooperHandler() {
        if (!isLooperThreadAlive()) startLooperThread();

        return new Handler(
                looperThread.getLooper()
        );
    }

    private static ThreadPoolExecutor getDefaultPool() {
        ThreadPoolConfig config = defaultPool;
        if (needsRebuild(config)) {
            synchronized (MediationExecutors.class) {
                if (needsRebuild(defaultPool)) {
                    try {
                        defaultPool = buildPoolConfig("").build();
                    } catch (Throwable e) {
                        ErrorReporter.report(e, "", "", "", 119, "");
                        Logger.error("PAGMediationSDK", e.getMessage());
                    }
                }
                config = defaultPool;
            }
        }

        return config;
    }

    /**
     * A thread with no Looper has a null myLooper(), so it compares false here.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static void startLooperThread() {
        try {
            // Same name and background priority as the work thread, so the two are told apart only
            // by identity.
            looperThread = new HandlerThread("pagm_mediation", Process.THREAD_PRIORITY_BACKGROUND);
            looperThread.start();
        } catch (Throwable t) {
            ErrorReporter.report(t, "", "", "", 72, "");
        }
    }

    private static void startWorkThread() {
        try {
            workThread = new HandlerThread("pagm_mediation", Process.THREAD_PRIORITY_BACKGROUND);
            workThread.start();

            // getLooper blocks until the new thread has prepared its looper, so the handler is
            // bound to a running loop.
            workHandler = new Handler(
                    workThread.getLooper()
            );
        } catch (Throwable e) {
            ErrorReporter.report(e, "", "", "", 45, "");
        }
    }

    private static ThreadPoolExecutor getWorkerPool() {
        ThreadPoolConfig config = workerPool;
        if (needsRebuild(config)) {
            synchronized (MediationExecutors.class) {
                if (needsRebuild(workerPool)) {
                    try {
                        workerPool = buildPoolConfig("").build();
                    } catch (Throwable e) {
                        ErrorReporter.report(e, "", "", "", 199, "");
                        Logger.error("PAGMediationSDK", e.getMessage());
                    }
                }
                config = workerPool;
            }
        }

        return config;
    }

    private static ThreadPoolExecutor getCallbackPool() {
        ThreadPoolConfig config = callbackPool;
        if (needsRebuild(config)) {
            synchronized (MediationExecutors.class) {
                if (needsRebuild(callbackPool)) {
                    try {
                        callbackPool = buildPoolConfig("callback").build();
                    } catch (Throwable e) {
                        ErrorReporter.report(e, "", "", "", 225, "");
                        Logger.error("PAGMediationSDK", e.getMessage());
                    }
                }
                config = callbackPool;
            }
        }

        return config;
    }

    /**
     * Public, so callers can use the executor directly as well as through postCommon.
     */
    public static ThreadPoolExecutor getCommonPool() {
        ThreadPoolConfig config = commonPool;
        if (needsRebuild(config)) {
            synchronized (MediationExecutors.class) {
                if (needsRebuild(commonPool)) {
                    try {
                        commonPool = buildPoolConfig("common").build();
                    } catch (Throwable e) {
                        ErrorReporter.report(e, "", "", "", 252, "");
                        Logger.error("PAGMediationSDK", e.getMessage());
                    }
                }
                config = commonPool;
            }
        }

        return config;
    }

    /**
     * Returns the ThreadPoolConfig type itself rather than ThreadPoolExecutor.
     */
    public static ThreadPoolConfig getLogSavePool() {
        ThreadPoolConfig config = logSavePool;
        if (needsRebuild(config)) {
            synchronized (MediationExecutors.class) {
                if (needsRebuild(logSavePool)) {
                    try {
                        logSavePool = buildPoolConfig("logsave").build();
                    } catch (Throwable e) {
                        ErrorReporter.report(e, "", "", "", 302, "");
                        Logger.error("PAGMediationSDK", e.getMessage());
                    }
                }
                config = logSavePool;
            }
        }

        return config;
    }

    public static void postCommon(ExecTask t) {
        getCommonPool().execute(t);
    }

    public static void postLogSave(ExecTask t) {
        getLogSavePool().execute(t);
    }

    /**
     * Every runnable goes to the one work thread's queue, so they run one at a time in post order.
     */
    public static void postWork(Runnable r) {
        getWorkHandler().post(r);
    }

    /**
     * A null runnable is dropped. On the main thread the runnable runs inline before this returns;
     * otherwise it is queued and runs later.
     */
    public static void runOnMain(Runnable r) {
        if (r == null) return;

        if (isMainThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper())
                    .post(r);
        }
    }

    public static void postLogUpload(ExecTask t) {
        getLogUploadPool().execute(t);
    }

    public static void postDefault(ExecTask t) {
        getDefaultPool().execute(t);
    }

    public static void postCallback(ExecTask t) {
        getCallbackPool().execute(t);
    }

    // Starts from the preset for the key and overrides it with remote settings when enabled
    private static ThreadPoolConfig.Builder buildPoolConfig(String key) {
        // The preset is the fallback. If the switch is off, the key has no entry, or reading
        // settings throws, the builder comes back with only the changes made before that point.
        ThreadPoolConfig.Builder ps = presetConfig(key);

        try {
            if (SdkSwitchManager.getInstance().isEnabled()) {
                // Marking it managed before the settings lookup means a pool built while the
                // switch is on passes needsRebuild from then on, even with no remote entry.
                ps.setManaged(true);
                JSONObject poolConfig = null;
                JSONObject cfg = MediationSettings.getInstance().getSettings().getThreadPoolSettings();
                if (cfg != null) {
                    // The lookup uses the raw key, such as "common" or "logupload".
                    poolConfig = cfg.optJSONObject(key);
                }

                if (poolConfig != null) {
                    // A remote entry swaps in a fresh factory, so threads of the rebuilt pool
                    // restart their numbering at pagm_<key>_1.
                    ps.setThreadFactory(new PagThreadFactory(key));

                    ps.setManaged(true);

                    // Each field is overridden only when present. optInt gives 0 for a non-numeric
                    // value, so a text "coreSize" sets the core size to 0.
                    if (poolConfig.has("coreSize"))
                        ps.setCorePoolSize(poolConfig.optInt("coreSize"));

                    if (poolConfig.has("maxSize"))
                        ps.setMaxPoolSize(poolConfig.optInt("maxSize"));

                    if (poolConfig.has("createSize"))
                        ps.setCreateSize(poolConfig.optInt("createSize"));


                    // keepAlive arrives as an int and is widened to long, in the builder's unit,
                    // the same unit as the presets' 1000L * 30.
                    if (poolConfig.has("keepAlive"))
                        ps.setKeepAliveTime((long) poolConfig.optInt("keepAlive"));

                    if (poolConfig.has("allowCoreTimeOut"))
                        ps.setAllowCoreThreadTimeOut(poolConfig.optBoolean("allowCoreTimeOut"));


                    if (poolConfig.has("reportLogThreshold"))
                        ps.setReportLogThreshold(poolConfig.optInt("reportLogThreshold"));

                    if (poolConfig.has("logTaskCount"))
                        ps.setLogTaskCount(poolConfig.optInt("logTaskCount"));
                }

            }
        } catch (Throwable e) {
            // Any failure, including one from settings access, is reported and logged as a
            // warning, and the partly configured builder is still returned.
            ErrorReporter.report(e, "", "", "", 368, "");
            Logger.warn("PAGMediationSDK", e.getMessage());
        }

        return ps;
    }

    public static void postSecondary(ExecTask t) {
        getSecondaryPool().execute(t);
    }


    private static ThreadPoolConfig.Builder presetConfig(String key) {
        // A null or empty key maps to "unknown", which no case matches, so it takes the default
        // branch.
        if (TextUtils.isEmpty(key)) key = "unknown";

        final ThreadPoolConfig.Builder ps = new ThreadPoolConfig.Builder();

        // The presets differ only in sizes, create size, keep-alive and queue. All allow core
        // threads to time out, start unmanaged and get a PagThreadFactory named after the key.
        switch (key) {
            case "common":
                // Core equals max, so the pool is fixed at 8 threads; keep-alive is 1000L * 30 =
                // 30000.
                ps.setName(key)
                        .setCorePoolSize(8)
                        .setMaxPoolSize(8)
                        .setCreateSize(0)
                        .setKeepAliveTime(1000L * 30)
                        .setAllowCoreThreadTimeOut(true)
                        .setReportLogThreshold(-1)
                        .setLogTaskCount(0)
                        .setWorkQueue(new java.util.concurrent.LinkedBlockingQueue())
                        .setThreadFactory(new PagThreadFactory(key))
                        .setManaged(false);
                break;
            case "wf":
                ps.setName(key)
                        .setCorePoolSize(8)
                        .setMaxPoolSize(8)
                        .setCreateSize(0)
                        .setKeepAliveTime(1000L * 30)
                        .setAllowCoreThreadTimeOut(true)
                        .setReportLogThreshold(-1)
                        .setLogTaskCount(0)
                        .setWorkQueue(new java.util.concurrent.LinkedBlockingQueue())
                        .setThreadFactory(new PagThreadFactory(key))
                        .setManaged(false);
                break;
            case "sb":
                ps.setName(key)
                        .setCorePoolSize(4)
                        .setMaxPoolSize(4)
                        .setCreateSize(0)
                        .setKeepAliveTime(1000L * 30)
                        .setAllowCoreThreadTimeOut(true)
                        .setReportLogThreshold(-1)
                        .setLogTaskCount(0)
                        .setWorkQueue(new java.util.concurrent.LinkedBlockingQueue())
                        .setThreadFactory(new PagThreadFactory(key))
                        .setManaged(false);
                break;
            // "cb" starts with 2 core threads and allows up to 4.
            case "cb":
                ps.setName(key)
                        .setCorePoolSize(2)
                        .setMaxPoolSize(4)
                        .setCreateSize(0)
                        .setKeepAliveTime(1000L * 30)
                        .setAllowCoreThreadTimeOut(true)
                        .setReportLogThreshold(-1)
                        .setLogTaskCount(0)
                        .setWorkQueue(new java.util.concurrent.LinkedBlockingQueue())
                        .setThreadFactory(new PagThreadFactory(key))
                        .setManaged(false);
                break;
            case "callback":
                ps.setName(key)
                        .setCorePoolSize(4)
                        .setMaxPoolSize(4)
                        .setCreateSize(0)
                        .setKeepAliveTime(1000L * 30)
                        .setAllowCoreThreadTimeOut(true)
                        .setReportLogThreshold(-1)
                        .setLogTaskCount(0)
                        .setWorkQueue(new java.util.concurrent.LinkedBlockingQueue())
                        .setThreadFactory(new PagThreadFactory(key))
                        .setManaged(false);
                break;
            case "logupload":
                ps.setName(key)
                        .setCorePoolSize(8)
                        .setMaxPoolSize(8)
                        .setCreateSize(0)
                        .setKeepAliveTime(1000L * 30)
                        .setAllowCoreThreadTimeOut(true)
                        .setReportLogThreshold(-1)
                        .setLogTaskCount(0)
                        .setWorkQueue(new java.util.concurrent.LinkedBlockingQueue())
                        .setThreadFactory(new PagThreadFactory(key))
                        .setManaged(false);
                break;
            // "io" is the only preset that sets no work queue, so it uses whatever queue the
            // builder supplies by default; keep-alive is 20000.
            case "io":
                ps.setName(key)
                        .setCorePoolSize(4)
                        .setMaxPoolSize(10)
                        .setCreateSize(0)
                        .setKeepAliveTime(1000L * 20)
                        .setAllowCoreThreadTimeOut(true)
                        .setReportLogThreshold(-1)
                        .setLogTaskCount(0)
                        .setThreadFactory(new PagThreadFactory(key))
                        .setManaged(false);
                break;
            case "logsave":
                ps.setName(key)
                        .setCorePoolSize(8)
                        .setMaxPoolSize(8)
                        .setCreateSize(0)
                        .setKeepAliveTime(1000L * 30)
                        .setAllowCoreThreadTimeOut(true)
                        .setReportLogThreshold(-1)
                        .setLogTaskCount(0)
                        .setWorkQueue(new java.util.concurrent.LinkedBlockingQueue())
                        .setThreadFactory(new PagThreadFactory(key))
                        .setManaged(false);
                break;
            // Also serves the empty key used by the general, secondary, default and worker pools:
            // 8 core, 16 max, create size 2, keep-alive 20000.
            default:
                ps.setName(key)
                        .setCorePoolSize(8)
                        .setMaxPoolSize(16)
                        .setCreateSize(2)
                        .setKeepAliveTime(1000L * 20)
                        .setAllowCoreThreadTimeOut(true)
                        .setReportLogThreshold(-1)
                        .setLogTaskCount(0)
                        .setWorkQueue(new java.util.concurrent.LinkedBlockingQueue())
                        .setThreadFactory(new PagThreadFactory(key))
                        .setManaged(false);
                break;
        }
        return ps;
    }

    public static void postInit(Runnable t) {
        // Double-checked like the pool getters, but this executor is never rebuilt and ignores
        // remote settings.
        if (initPool == null) {
            synchronized (MediationExecutors.class) {
                if (initPool == null) {
                    initPool = Executors.newSingleThreadExecutor(new PagThreadFactory("initm"));
                }
            }
        }

        // A single thread runs init tasks one at a time in submission order.
        initPool.execute(t);
    }

    /**
     * For example, a "common" pool built with the switch off is rebuilt on the first getCommonPool
     * call after the switch turns on, and stays managed from then on.
     */
    private static boolean needsRebuild(ThreadPoolConfig config) {
        return (config == null || !config.isManaged() && SdkSwitchManager.getInstance().isEnabled());
    }

    /**
     * Builds one thread over a queue bounded to qSize; LinkedBlockingQueue throws
     * IllegalArgumentException when qSize is zero or less. Each call makes a new executor that
     * this class does not store.
     */
    public static ExecutorService newFixedPool(String key, int qSize) {
        return new ThreadPoolConfig.Builder()
                .setCorePoolSize(1)
                .setMaxPoolSize(1)
                .setKeepAliveTime(0L)
                .setWorkQueue(new LinkedBlockingQueue(qSize))
                .setThreadFactory(new PagThreadFactory(key))
                .build();
    }
}
