package com.android.volley;

/**
 * Settings of a new request queue.
 */
public class RequestQueueConfig {
    private int threadPoolSize = 4;

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }
}
