package com.common.common.utils;

import android.util.Log;

/**
 * The SDK's log. Plain lines are always written; debug lines only when debug logging is on.
 */
public class Logger {
    private static final String TAG = "COM-Logger";

    public static boolean debug = false;
    /** Path prefix of the test-model marker files; empty means the default place on external storage. */
    public static String testModelPath = "";

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static boolean isEnabled() {
        return debug;
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void logMessage(String tag, String msg) {
        info(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
