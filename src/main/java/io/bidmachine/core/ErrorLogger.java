package io.bidmachine.core;

import android.util.Log;

/**
 * Logs errors that are caught and not rethrown.
 */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
