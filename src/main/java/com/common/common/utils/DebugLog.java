package com.common.common.utils;

/**
 * Debug lines of the SDK's modules: written only when debug logging is on.
 */
public class DebugLog {
    public static void log(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
