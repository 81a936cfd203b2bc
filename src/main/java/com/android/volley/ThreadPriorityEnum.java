package com.android.volley;

import android.os.Process;

/**
 * The thread priority a request queue runs its requests at.
 */
public enum ThreadPriorityEnum {
    NORMAL(Process.THREAD_PRIORITY_DEFAULT),
    SLIGHT_HIGH(Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_MORE_FAVORABLE);

    final int priority;

    ThreadPriorityEnum(int priority) {
        this.priority = priority;
    }
}
