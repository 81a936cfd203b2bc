package com.common.common;

import android.content.pm.ApplicationInfo;

/**
 * What the start knows of the running app: its type, whether it is a debug build and its
 * application info. UserApp fills it in onCreate.
 */
public class AppEnvironment {
    public static AppType appType = AppType.C_GAME_APP;
    public static boolean debug;
    public static ApplicationInfo appInfo;
}
