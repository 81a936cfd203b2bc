/*
 * Writes every monitor log line under the single tag COM-APM, with the caller's tag put before the
 * message.
 */
package util;

import android.util.Log;

/** 监控模块的日志输出。 */
public final class ApmLog {

    private static final String TAG = "COM-APM";

    public static void log(String tag, String message, int priority) {
        Log.println(priority, TAG, tag + ": " + message);
    }
}
