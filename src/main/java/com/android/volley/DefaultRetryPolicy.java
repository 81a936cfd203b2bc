package com.android.volley;

/**
 * Timeout of a request and how often it is tried again: each retry waits
 * (1 + backoffMultiplier) times longer than the try before it.
 */
public class DefaultRetryPolicy {
    private final int initialTimeoutMs;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    int getTimeoutMs(int retry) {
        float timeout = initialTimeoutMs;
        for (int i = 0; i < retry; i++) {
            timeout += timeout * backoffMultiplier;
        }
        return (int) timeout;
    }

    int getMaxNumRetries() {
        return maxNumRetries;
    }
}
