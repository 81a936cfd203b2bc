/*
 * Lazily created singleton that passes version name, version code and channel id lookups on to
 * PackageChannelReader, and saves the current version name under "LAST_USE_VERSION" in shared
 * preferences.
 */
package com.common.common.utils;

import android.content.Context;

import appinfo.PackageChannelReader;

public class VersionRecorder {
    private static VersionRecorder instance;

    private VersionRecorder() {
    }

    public static VersionRecorder getInstance() {
        // The instance has no fields, so which instance a caller receives has no effect on any
        // result.
        if (instance == null) {
            instance = new VersionRecorder();
        }
        return instance;
    }

    public String getVersionName(Context context) {
        return PackageChannelReader.readVersionName(context);
    }

    public String getAppVersion(Context context) {
        return PackageChannelReader.readVersionCode(context);
    }

    public int getChannelId(Context context) {
        return PackageChannelReader.readChannelId(context);
    }

    public void saveLastUseVersion(Context context) {
        String versionName = getVersionName(context);
        SharedPreferencesUtil.getInstance().setString(context, "LAST_USE_VERSION", versionName);
    }
}
