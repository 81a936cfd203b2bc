/*
 * Keeps only the last finished request's bizName and outcome. Each record replaces the previous
 * one whole, so a reader never sees one request's name paired with another's outcome.
 */
package com.android.volley;

/**
 * Remembers how the most recent request ended.
 */
public class RequestStatusRecord {
    /**
     * Null until the first request finishes. Volatile so that writes from worker threads are seen
     * by any reader.
     */
    private static volatile RecentStatus recent;

    static void record(String bizName, boolean success) {
        recent = new RecentStatus(bizName, success);
    }

    public static RecentStatus getRecent() {
        return recent;
    }

    public static class RecentStatus {
        private final String bizName;
        private final boolean requestSuccess;

        RecentStatus(String bizName, boolean requestSuccess) {
            this.bizName = bizName;
            this.requestSuccess = requestSuccess;
        }

        public String getBizName() {
            return bizName;
        }

        public boolean getRequestSuccess() {
            return requestSuccess;
        }
    }
}
