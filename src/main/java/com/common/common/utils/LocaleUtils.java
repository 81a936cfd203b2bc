package com.common.common.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The device's locale as the app's resources see it.
 */
public class LocaleUtils {
    private static volatile LocaleUtils instance;

    public static LocaleUtils getInstance() {
        if (instance == null) {
            synchronized (LocaleUtils.class) {
                if (instance == null) {
                    instance = new LocaleUtils();
                }
            }
        }
        return instance;
    }

    /** The country code of the current locale, e.g. "US". */
    public String getCountry(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? "" : locale.getCountry();
    }
}
