/*
 * Creates non-daemon threads named after a pool key inside a per-factory thread group, and stops
 * creating them once the shared closed flag is set.
 */
package com.bytedance.sdk.openadsdk.mediation.kyt.threads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PagThreadFactory implements ThreadFactory {
    /**
     * Static, so setting it stops every factory at once, and newThread then returns null.
     */
    public static volatile boolean closed = false;

    protected final ThreadGroup threadGroup;
    /**
     * Starts at 1, so threads are named pagm_<name>_1, pagm_<name>_2 and so on.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    protected final String namePrefix;

    public PagThreadFactory(String name) {
        this.threadGroup = new ThreadGroup("pagm_g_" + name);
        this.namePrefix = poolName(name);
    }

    /**
     * Hook that lets subclasses choose the Thread type, while newThread supplies the group and the
     * name.
     */
    protected Thread createThread(ThreadGroup group, Runnable r, String name) {
        return new Thread(group, r, name);
    }

    @Override
    public Thread newThread(Runnable r) {
        if (closed) {
            return null;
        }
        Thread thread = createThread(
                threadGroup,
                r,
                namePrefix + "_" + threadCounter.getAndIncrement()
        );

        // A new thread inherits daemon status from its creator, so it is cleared here.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        return thread;
    }

    public static String poolName(String name) {
        return "pagm_" + name;
    }
}
