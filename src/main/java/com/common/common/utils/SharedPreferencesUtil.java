package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.store.CMStore;

/**
 * Reads and writes the app's SharedPreferences. Calls without a context go through CMStore;
 * the *WithTag calls use the preferences file named by the tag.
 */
public class SharedPreferencesUtil {
    private static final String SP_NAME = "common_sp";
    private static volatile SharedPreferencesUtil instance;

    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (instance == null) {
                    instance = new SharedPreferencesUtil();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs(Context context) {
        return prefs(context, SP_NAME);
    }

    private SharedPreferences prefs() {
        return CMStore.get(SP_NAME);
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBooleanWithTag(String tag, String key, boolean def) {
        return CMStore.get(tag).getBoolean(key, def);
    }

    public void setBooleanWithTag(String tag, String key, boolean value) {
        CMStore.get(tag).edit().putBoolean(key, value).apply();
    }

    public int getIntWithTag(String tag, String key, int def) {
        return CMStore.get(tag).getInt(key, def);
    }

    public void setIntWithTag(String tag, String key, int value) {
        CMStore.get(tag).edit().putInt(key, value).apply();
    }

    public String getStringWithTag(String tag, String key, String def) {
        return CMStore.get(tag).getString(key, def);
    }

    public void setStringWithTag(String tag, String key, String value) {
        CMStore.get(tag).edit().putString(key, value).apply();
    }
}
