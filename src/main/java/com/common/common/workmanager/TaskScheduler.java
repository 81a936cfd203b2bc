/*
 * Holds one lazily built shared pool that runs BackgroundTasks and hooks their completion. init()
 * sets the debug flag, the callback and the sampling percent, then builds the pool. submit() works
 * without init() too, but then nothing is logged or reported, because onTaskDone returns early
 * while the callback is null. Each task's run ends in onTaskDone, which logs in debug and samples
 * a share of tasks for reporting through the callback.
 */
package com.common.common.workmanager;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import monitor.ThreadInfoCallback;

/**
 * Runs BackgroundTasks on the SDK's worker pool. In debug each finished task is logged; a
 * sample of the tasks (reportRate percent) is reported with the pool's state.
 */
public class TaskScheduler {
    private static final String TAG = "COM-TaskScheduler";
    private static volatile ExecutorService executor;
    private static boolean debug;
    private static int reportRate;
    private static ThreadInfoCallback callback;
    private static final Random random = new Random();

    public static void init(boolean isDebug, String threadInfoReportRate, ThreadInfoCallback threadInfoCallback) {
        debug = isDebug;
        callback = threadInfoCallback;
        try {
            // Text such as "10" means ten percent; null or non-numeric text falls back to 0, which
            // turns reporting off.
            reportRate = Integer.parseInt(threadInfoReportRate);
        } catch (NumberFormatException e) {
            reportRate = 0;
        }
        getExecutor();
    }

    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (TaskScheduler.class) {
                if (executor == null) {
                    // At least two threads: one core gives 2, eight cores give 8. The threads are
                    // daemons, so they do not keep the process alive.
                    int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
                    executor = Executors.newFixedThreadPool(cores, threadFactory("COM-Work"));
                }
            }
        }
        return executor;
    }

    /** A single-thread executor of its own, for work that must run in order. */
    public static ExecutorService createExecutor(String name) {
        // Each call builds a new executor with its own counter, so its threads are named name-1,
        // name-2 and so on, independently of other executors.
        return Executors.newSingleThreadExecutor(threadFactory(name));
    }

    public static Future<?> submit(BackgroundTask task) {
        return getExecutor().submit(task);
    }

    static void onTaskDone(BackgroundTask task, long costMillis) {
        ThreadInfoCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (debug) {
            cb.onLog(TAG, "task " + task.getName() + " done in " + costMillis + "ms on " + Thread.currentThread().getName());
        }
        // nextInt(100) is 0 to 99, so a rate of 10 passes 10 of the 100 values; a rate of 100 or
        // more reports every task.
        if (reportRate > 0 && random.nextInt(100) < reportRate) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("task", task.getName());
            params.put("cost", costMillis);
            params.put("thread", Thread.currentThread().getName());
            if (executor instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
                params.put("active", pool.getActiveCount());
                params.put("queue", pool.getQueue().size());
            }
            cb.onThreadInfo(params);
        }
    }

    private static ThreadFactory threadFactory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
