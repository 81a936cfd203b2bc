/*
 * Typed reads and writes of key-value preferences, kept in one shared instance. Every getter goes
 * through read(), which looks the key up in the full map of a preferences file and so tolerates
 * values stored with another type; every setter puts the value and calls apply(). The Context
 * overloads open the "common_sp" file from the application context, the overloads without a
 * context ask CMStore for a file of that name, and the WithTag overloads ask CMStore for the file
 * named by the tag.
 */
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

    /**
     * Double-checked lazy creation; volatile on the field makes the fully built instance visible
     * to other threads.
     */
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

    /**
     * The value under the key when it has the asked type, a number kept as text read as that
     * number, else the default. The hidden keys all decode to the same text (README), so values
     * of several types can stand under one key.
     */
    private static <T> T read(SharedPreferences prefs, String key, T def, Class<T> type) {
        // getAll() gives every entry of the file, so a key that holds another type than the one
        // asked for yields an object here, not the ClassCastException the typed getters of
        // SharedPreferences would throw.
        Object value = prefs.getAll().get(key);
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        // Only text is converted, and only to Integer or Long: "42" asked as an int gives 42, and
        // "4x" gives the default through the NumberFormatException. A Long stored under a key that
        // is read as an int is not text, so it also falls through to the default.
        if (value instanceof String && (type == Integer.class || type == Long.class)) {
            try {
                return type.cast(type == Integer.class ? Integer.valueOf((String) value) : Long.valueOf((String) value));
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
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
        return read(prefs(context), key, def, Boolean.class);
    }

    public void setBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after it already sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public int getInt(Context context, String key, int def) {
        return read(prefs(context), key, def, Integer.class);
    }

    public void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public long getLong(Context context, String key, long def) {
        return read(prefs(context), key, def, Long.class);
    }

    public void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        return read(prefs(context), key, def, String.class);
    }

    public void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * From here on the same calls without a context, on the file that CMStore returns for
     * "common_sp".
     */
    public boolean getBoolean(String key, boolean def) {
        return read(prefs(), key, def, Boolean.class);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return read(prefs(), key, def, Integer.class);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return read(prefs(), key, def, Long.class);
    }

    public void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return read(prefs(), key, def, String.class);
    }

    public void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * The tag is handed to CMStore in place of "common_sp"; the reads still go through read() with
     * the same type rules.
     */
    public boolean getBooleanWithTag(String tag, String key, boolean def) {
        return read(CMStore.get(tag), key, def, Boolean.class);
    }

    public void setBooleanWithTag(String tag, String key, boolean value) {
        CMStore.get(tag).edit().putBoolean(key, value).apply();
    }

    public int getIntWithTag(String tag, String key, int def) {
        return read(CMStore.get(tag), key, def, Integer.class);
    }

    public void setIntWithTag(String tag, String key, int value) {
        CMStore.get(tag).edit().putInt(key, value).apply();
    }

    public String getStringWithTag(String tag, String key, String def) {
        return read(CMStore.get(tag), key, def, String.class);
    }

    public void setStringWithTag(String tag, String key, String value) {
        CMStore.get(tag).edit().putString(key, value).apply();
    }
}
