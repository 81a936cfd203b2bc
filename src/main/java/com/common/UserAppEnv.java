package com.common;

import android.app.Application;

/**
 * Holds the running Application for code that cannot reach UserApp directly.
 */
public class UserAppEnv {
    private static Application appMain;

    public static Application getAppMain() {
        return appMain;
    }

    public static void setAppMain(Application app) {
        appMain = app;
    }
}
