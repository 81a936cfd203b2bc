package com.common.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.common.UserAppEnv;
import com.common.common.utils.ActivityLifecycleUtils;

/**
 * The program's start: the Application named in the manifest. It makes itself the app that
 * UserAppHelper reads, runs the SDK's start-up and registers the lifecycle tracking.
 */
public class UserApp extends Application {
    private static UserApp app;

    public static UserApp curApp() {
        return app;
    }

    public static String getAppType() {
        return AppEnvironment.appType.name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        UserAppEnv.setAppMain(this);
        AppEnvironment.appInfo = getApplicationInfo();
        AppEnvironment.debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        UserAppHelper.getInstance().init();
        registerActivityLifecycleCallbacks(ActivityLifecycleUtils.getInstance(this).getLifecycleCallbacks());
    }
}
