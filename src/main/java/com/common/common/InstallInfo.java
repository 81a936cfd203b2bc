package com.common.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.common.common.utils.AppLauncherDay;
import com.common.common.utils.Logger;

import app.onlineconfig.OnlineConfigManager;
import appinfo.PackageInfoLoader;

/**
 * What the app knows about its install: the online config it received, its launch day,
 * whether it runs the version first installed and whether it is in the ads A/B test.
 */
public class InstallInfo {

    /** An online config parameter, "" when the config has none. */
    public static String getOnlineConfigParams(String key) {
        return OnlineConfigManager.getInstance().getConfigValue(key);
    }

    /** The day of use the app is on, 1 on the day of the first launch. */
    public static int getLauncherDays(Context context) {
        return AppLauncherDay.getInstance().getLaunchDay(context);
    }

    /** The app set up in the ads A/B test (config "AdsABTest"). */
    public static boolean isAdsABTest() {
        return ConfigManager.getBoolean("AdsABTest", false);
    }

    /** True while the app runs the version it was installed with (never updated since). */
    public static boolean isInstallVersion(Context context) {
        try {
            PackageInfo info = PackageInfoLoader.getPackageInfo(context);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            Logger.log("COM-InstallInfo", "isInstallVersion: " + e.getMessage());
            return true;
        }
    }
}
