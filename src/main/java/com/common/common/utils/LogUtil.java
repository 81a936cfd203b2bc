package com.common.common.utils;

/**
 * Plain log lines of the game's start-up tasks.
 */
public class LogUtil {
    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
