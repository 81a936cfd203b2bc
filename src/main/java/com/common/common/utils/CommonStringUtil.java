package com.common.common.utils;

import android.text.TextUtils;

/**
 * Conversions of loosely typed values (online config strings, meta-data, event params).
 */
public class CommonStringUtil {

    /** The value as text, or null when there is none. */
    public static String asString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public static String asStringOrDefault(Object value, String def) {
        return value == null ? def : String.valueOf(value);
    }

    /** The value as an int (a number or its text), or def when it is none. */
    public static int asIntOrDefault(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String str = asString(value);
        if (TextUtils.isEmpty(str)) {
            return def;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseInt(String value, int def) {
        return asIntOrDefault(value, def);
    }

    public static int parseIntOrDefault(String value, int def) {
        return asIntOrDefault(value, def);
    }

    public static long parseLong(String value, long def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
