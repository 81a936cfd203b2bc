/*
 * Reads the application's manifest meta-data through PackageInfoLoader and caches the Bundle after
 * the first successful read. The typed getters look a key up there and fall back to the caller's
 * default when the key is missing or its value cannot be converted.
 */
package com.common.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.common.common.utils.Logger;

import appinfo.PackageInfoLoader;

/**
 * The app's own config values: the meta-data entries of the application in the manifest.
 */
public class ConfigManager {
    private static final String TAG = "COM-ConfigManager";
    private static Bundle metaData;

    /**
     * Synchronized so that concurrent first calls read the meta-data once. A failed read answers
     * Bundle.EMPTY without caching it, so a later call tries again. An application that has no
     * meta-data caches Bundle.EMPTY for good.
     */
    private static synchronized Bundle getMetaData() {
        if (metaData == null) {
            Context context = UserAppHelper.getApplication();
            if (context == null) {
                return Bundle.EMPTY;
            }
            try {
                ApplicationInfo info = PackageInfoLoader.getApplicationInfo(context);
                metaData = info.metaData != null ? info.metaData : Bundle.EMPTY;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logError(TAG, "read meta-data failed: " + e.getMessage());
                return Bundle.EMPTY;
            }
        }
        return metaData;
    }

    private static Object get(String key) {
        return getMetaData().get(key);
    }

    public static String getString(String key, String def) {
        Object value = get(key);
        // Any non-null value is turned into its text, so an Integer 5 comes back as "5".
        return value != null ? String.valueOf(value) : def;
    }

    public static boolean getBoolean(String key, boolean def) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Boolean.parseBoolean is true only for "true" in any case, so a present value such as "1"
        // or "yes" gives false, not def.
        return value != null ? Boolean.parseBoolean(String.valueOf(value)) : def;
    }

    public static int getInt(String key, int def) {
        Object value = get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            // A value that is neither an Integer nor int-shaped text, such as "1.5", throws
            // NumberFormatException here and falls back to def.
            return value != null ? Integer.parseInt(String.valueOf(value)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
