/*
 * Lazily creates one shared instance. Its onJavaCrash only writes a verbose log line.
 */
package com.common.apm.ability;

import android.util.Log;

import util.ApmLog;

/**
 * Native 崩溃上报能力。Java 崩溃发生后进程随之结束时，native 信号不应再被当作 native 崩溃上报，
 * 因此 Java 崩溃处理会先通知这里。
 */
public final class NativeReportAbility {

    private static volatile NativeReportAbility instance = null;

    public static NativeReportAbility getInstance() {
        // Double-checked locking. The volatile field stops another thread from seeing an instance
        // that is not fully built.
        if (instance == null) {
            synchronized (NativeReportAbility.class) {
                if (instance == null) {
                    instance = new NativeReportAbility();
                }
            }
        }
        return instance;
    }

    public void onJavaCrash() {
        ApmLog.log("NativeReportAbility", "java crash happened, native signals of this process are not reported", Log.VERBOSE);
    }
}
