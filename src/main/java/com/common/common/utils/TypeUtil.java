package com.common.common.utils;

/**
 * Reads loosely typed values (online config, maps) as a given type, with a default.
 */
public class TypeUtil {
    public static String getString(Object value, String defaultValue) {
        return value == null ? defaultValue : String.valueOf(value);
    }
}
