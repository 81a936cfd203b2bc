package com.safedk.android.utils;

import android.util.Log;

/**
 * A stand-in for SafeDK's logger, which its instrumentation calls before guarded platform calls.
 * It writes the line to the Android log.
 */
public class Logger {
    private static final String TAG = "SafeDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
