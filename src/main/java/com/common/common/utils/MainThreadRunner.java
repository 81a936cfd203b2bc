package com.common.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.common.common.workmanager.BackgroundTask;
import com.common.common.workmanager.TaskScheduler;

public class MainThreadRunner {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());


    public static void runOnMainThread(BackgroundTask task) {
        // On the main thread the task is handed to the scheduler; elsewhere it runs inline
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskScheduler.submit(task);
        } else {
            task.run();
        }
    }
}
