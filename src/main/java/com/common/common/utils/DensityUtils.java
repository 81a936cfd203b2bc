/*
 * Small helpers for random numbers, date formatting, calendar-day differences, the app label and a
 * per-install device token. The token is read from, and first written to, the preferences through
 * SharedPreferencesUtil. The remaining helpers keep no state beyond one shared Random.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Small device, date and number helpers.
 */
public class DensityUtils {
    private static final String DEVICE_TOKEN_KEY = "COM_DEVICE_TOKEN";
    private static final Random random = new Random();

    public static void setDebugLog(boolean enable) {
        Logger.setDebug(enable);
    }

    /** A random int from min to max, both included. */
    public static int randomInt(int min, int max) {
        // For example randomInt(3, 5) gives nextInt(3), which is 0 to 2, so the result is 3 to 5.
        // If max is below min the bound is 0 or negative and nextInt throws. With min =
        // Integer.MIN_VALUE and max = Integer.MAX_VALUE the bound overflows to 0 and it throws as
        // well.
        return min + random.nextInt(max - min + 1);
    }

    public static String formatDate(long timeMillis, String pattern, TimeZone timeZone) {
        return formatTime(timeMillis, new SimpleDateFormat(pattern, Locale.ENGLISH), timeZone);
    }

    public static String formatTime(long timeMillis, SimpleDateFormat format, TimeZone timeZone) {
        // The format is cloned so that the caller's object keeps its own time zone.
        SimpleDateFormat f = (SimpleDateFormat) format.clone();
        f.setTimeZone(timeZone);
        return f.format(timeMillis);
    }

    /** Calendar days from the day of startMillis to the day of endMillis, in the default time zone. */
    public static int daysBetween(long startMillis, long endMillis) {
        return (int) (dayNumber(endMillis) - dayNumber(startMillis));
    }

    private static long dayNumber(long timeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        // Shifts the UTC instant by the zone and DST offsets in force at that instant, then
        // divides by one day. With a +8h offset, 57600000 ms (16:00 UTC on day 0) becomes
        // 86400000, which is local day 1. Division truncates toward zero, so instants before the
        // epoch land one day late.
        return (timeMillis + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / (24L * 60 * 60 * 1000);
    }

    /** The app's label, or defName when it has none. */
    public static String getAppName(String defName, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = pm.getApplicationLabel(info);
            if (!TextUtils.isEmpty(label)) {
                return label.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("COM-DensityUtils", e.getMessage());
        }
        return defName;
    }

    public static String getDeviceOs() {
        return "android";
    }

    /** A token made once per install and kept in the preferences. */
    public static String getDeviceToken(Context context) {
        // The token is created on the first call and saved, so later calls return the same value
        // until the preferences are cleared.
        String token = SharedPreferencesUtil.getInstance().getString(context, DEVICE_TOKEN_KEY, "");
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString();
            SharedPreferencesUtil.getInstance().setString(context, DEVICE_TOKEN_KEY, token);
        }
        return token;
    }
}
