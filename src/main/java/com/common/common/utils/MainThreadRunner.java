/*
 * Runs a task on the Android main thread, directly when already on it, otherwise by posting it to
 * a shared main-looper handler.
 */
package com.common.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.common.common.workmanager.BackgroundTask;

public class MainThreadRunner {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());


    public static void runOnMainThread(BackgroundTask task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
