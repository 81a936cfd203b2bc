/*
 * Tracks how often the app is launched and on which day since first use, keeping its counters in
 * preferences. The constructor loads the launch counter keyed by the device UUID and rolls the
 * last-launch timestamp; onAppLaunch then raises that counter and a counter for the current launch
 * day. getLaunchDay turns the stored first-play second into a 1-based day number and caches it in
 * milliseconds for countLaunchForDay, so that method should run after it. The day and version
 * counters are gated by checkBaseDay, which opens only when first seen on day 1. Game-type apps
 * read PrefsStore; other apps read UserAppHelper prefs and copy old PrefsStore values when an
 * oldVersion.txt asset is present.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.common.common.AppType;
import com.common.common.InstallInfo;
import com.common.common.UserAppHelper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import codec.StringDecoder;
import dates.DateFormats;

public class AppLauncherDay {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AppLauncherDay instance;
    /**
     * Launch count under the device UUID key, loaded in the constructor and raised by onAppLaunch.
     */
    private int versionLaunchCount = 0;
    /**
     * Launches counted under the current launch-day key, set by refreshLaunchCount.
     */
    private int storedLaunchCount = 0;
    /**
     * Set when no launch had been stored for the current launch day; never reset on this instance.
     */
    private boolean firstLaunch = false;
    /**
     * First-play time in ms cached by getLaunchDay; until then it is 0, which makes
     * countLaunchForDay treat today as day 1.
     */
    private long firstPlayMillis;
    /**
     * Timestamp left by the previous launch, read before it is overwritten; 0 if none was stored.
     */
    private long lastLaunchTime = 0;

    /**
     * These four stay null until first loaded from SharedPreferencesUtil, where -1 means the value
     * was never written.
     */
    private Integer maxDay;
    private Integer totalCount;
    private Integer baseDay;
    private Integer launchCount;
    /**
     * Cleared in memory only, when checkBaseDay first sees a day other than 1; each new process
     * checks again.
     */
    private boolean enabled = true;

    private AppLauncherDay() {
        // The value from getDeviceUuid becomes part of the counter key, so each such id keeps its
        // own count.
        String versionName = UserAppHelper.getDeviceUuid(UserAppHelper.getApplication());
        versionLaunchCount = UserAppHelper.getIntPref(StringDecoder.decode(new byte[]{}, new byte[]{}) + versionName, 0);
        recordLastLaunch();
    }

    private void refreshLaunchCount(Context context) {
        int launchDays = InstallInfo.getLauncherDays(context);
        String keyRun = StringDecoder.decode(new byte[]{}, new byte[]{}) + launchDays;
        // A stored 0 means this launch day has no launches yet, which marks a first launch.
        storedLaunchCount = UserAppHelper.getIntPref(keyRun, 0);
        if (storedLaunchCount == 0) {
            firstLaunch = true;
        }
        // Counts this launch and writes it back, so the nth launch on a given day stores n.
        ++storedLaunchCount;
        UserAppHelper.setIntPref(keyRun, storedLaunchCount);
    }

    static public int getPlayTimes(Context context) {
        // A null context returns 0; otherwise the result is at least 1.
        if (context != null) {
            int timeCount = 0;
            if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
                // Game-type apps read PrefsStore and report 1 for a missing value without writing
                // it.
                timeCount = PrefsStore.getInstance(context).getInt("user_playTimes", 0);
                if (timeCount == 0) {
                    timeCount = 1;
                }
            } else {
                timeCount = UserAppHelper.getIntPref("user_playTimes", 0);
                // When the value is missing but the oldVersion.txt asset exists, the old
                // PrefsStore value is copied over.
                if (timeCount == 0 && AppLauncherDay.hasAssetFile("oldVersion.txt")) {
                    timeCount = PrefsStore.getInstance(context).getInt("user_playTimes", 0);
                    UserAppHelper.setIntPref("user_playTimes", timeCount);
                }
                // A value still missing means a fresh install, so 1 is stored and later calls find
                // it.
                if (timeCount == 0) {
                    UserAppHelper.setIntPref("user_playTimes", 1);
                    timeCount = 1;
                }
            }
            return timeCount;
        }
        return 0;
    }


    static public int getFirstPlayTime(Context context) {
        // Returns seconds since the epoch as an int, or 0 for a null context.
        if (context != null) {
            if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
                int firstPlayTime = PrefsStore.getInstance(context).getInt("user_firstPlayTime", 0);
                if (firstPlayTime == 0) {
                    // Uses the current second without saving it, so a game-type app gets a new
                    // value on each call until a value is stored.
                    firstPlayTime = (int) (System.currentTimeMillis() / 1000);
                }
                return firstPlayTime;
            } else {
                long firstPlayTime = UserAppHelper.getIntPref("user_firstPlayTime", 0);
                if (firstPlayTime == 0 && AppLauncherDay.hasAssetFile("oldVersion.txt")) {
                    // 2、读取旧版文件
                    firstPlayTime = PrefsStore.getInstance(context).getInt("user_firstPlayTime", 0);
                    UserAppHelper.setIntPref("user_firstPlayTime", (int) firstPlayTime);
                }
                if (firstPlayTime == 0) {
                    // On a fresh install the first call stores the current second, which fixes day
                    // 1 to today.
                    firstPlayTime = (int) (System.currentTimeMillis() / 1000);
                    UserAppHelper.setIntPref("user_firstPlayTime", (int) firstPlayTime);
                }
                return (int) firstPlayTime;
            }
        }
        return 0;
    }

    public static AppLauncherDay getInstance() {
        if (instance == null) {
            synchronized (AppLauncherDay.class) {
                if (instance == null) {
                    instance = new AppLauncherDay();
                }
            }
        }
        return instance;
    }

    static private boolean hasAssetFile(String name) {
        AssetManager assets = UserAppHelper.getApplication().getAssets();
        try {
            // Opening succeeds only when the asset is packaged, and the stream is closed at once.
            InputStream stream = assets.open(name);
            stream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("COM-AppLuncherDay", name + "");
        }
        return false;
    }


    public int getLaunchDay(Context context) {
        // Falls back to the application context and returns 0 only if none is available.
        if (context == null) {
            context = UserAppHelper.getApplication();
        }
        if (context == null) {
            return 0;
        }
        long firstPlayTime = 0;
        long now = System.currentTimeMillis();
        if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
            firstPlayTime = PrefsStore.getInstance(context).getInt("user_firstPlayTime", 0);
            // Stored in seconds and converted to ms for the day math.
            firstPlayTime *= 1000L;
        } else {
            firstPlayTime = UserAppHelper.getIntPref("user_firstPlayTime", 0);
            if (firstPlayTime == 0 && AppLauncherDay.hasAssetFile("oldVersion.txt")) {
                // 2、读取旧版文件
                firstPlayTime = PrefsStore.getInstance(context).getInt("user_firstPlayTime", 0);
                UserAppHelper.setIntPref("user_firstPlayTime", (int) firstPlayTime);
            }
            if (firstPlayTime == 0) {
                firstPlayTime = System.currentTimeMillis() / 1000;
                UserAppHelper.setIntPref("user_firstPlayTime", (int) firstPlayTime);
            }
            firstPlayTime *= 1000L;
        }
        // Cached for countLaunchForDay, so that method relies on this one having run first in the
        // process.
        firstPlayMillis = firstPlayTime;
        // Only the game-type path can reach 0 here, when no first-play time is stored, and that
        // counts as day 1.
        if (firstPlayTime == 0) {
            if (Logger.debug) {
                long devTime = System.currentTimeMillis();
                // The Asia/Shanghai zone is used only to format the debug log.
                TimeZone utc8 = TimeZone.getTimeZone("Asia/Shanghai");
                String recordTime = DensityUtils.formatTime(devTime, DateFormats.getDefaultFormat(), utc8);
                UserAppHelper.logMessage("COM-AppLuncherDay", String.format(Locale.ENGLISH, "\u9996\u6b21\u8fd0\u884c\uff0c\u8bb0\u5f55\u65f6\u95f4:%s", recordTime));
            }
            return 1;
        }
        if (firstPlayTime > 0) {
            if (Logger.debug) {
                TimeZone utc8 = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat format = DateFormats.getDefaultFormat();
                String firstRecordTime = DensityUtils.formatTime(firstPlayTime, format, utc8);
                String recordTime = DensityUtils.formatTime(now, format, utc8);
                UserAppHelper.logMessage("COM-AppLuncherDay", String.format(Locale.ENGLISH, "\u83b7\u53d6\u542f\u52a8\u65e5\u671f\uff0c\u9996\u6b21\u8fd0\u884c\u65f6\u95f4:%s, \u5f53\u524d\u65f6\u95f4:%s", firstRecordTime, recordTime));
            }
            // The day number is 1-based: whatever DensityUtils.daysBetween reports, plus one, so 0
            // gives day 1 and 2 gives day 3.
            return DensityUtils.daysBetween(firstPlayTime, now) + 1;
        }
        // Reached only for a negative stored value.
        return 0;
    }

    public int countLaunchForDay(int launchForDay) {
        // The argument serves only as the checkBaseDay gate; the day used below comes from
        // firstPlayMillis.
        if (!checkBaseDay(launchForDay)) {
            return 0;
        }
        int day = 1;
        if (firstPlayMillis != 0) {
            long ms = System.currentTimeMillis() - firstPlayMillis;
            // Whole 24-hour periods since first play, plus one; e.g. 30 hours gives 1 + 1 = 2,
            // regardless of calendar dates.
            day = (int) (ms / 86400l / 1000) + 1;
            // A first-play time in the future is clamped to day 1.
            if (day <= 0) {
                day = 1;
            }
        }
        if (maxDay == null) {
            maxDay = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            // When nothing is stored, today becomes the highest day seen.
            if (maxDay == -1) {
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), day);
                maxDay = day;
            }
        }
        if (totalCount == null) {
            totalCount = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (totalCount == -1) {
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
                totalCount = 1;
            }
        }
        // Each new highest day adds one to the total, so the total counts distinct days with a
        // call, starting at 1; days 1, 1 and 3 yield 1, 1 and 2.
        if (day > maxDay) {
            maxDay = day;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), day);
            totalCount = totalCount + 1;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), totalCount);
        }
        return totalCount;
    }


    public int countLaunchForVersion(int launchForDay) {
        if (!checkBaseDay(launchForDay)) {
            return 0;
        }
        if (launchCount == null) {
            launchCount = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (launchCount == -1) {
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
                launchCount = 1;
            }
        }
        // baseDay is non-null here because checkBaseDay returns true only after loading or setting
        // it; calls with 1, 2, 2 and 5 return 1, 2, 2 and 3.
        if (launchForDay > baseDay) {
            baseDay = launchForDay;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), launchForDay);
            launchCount = launchCount + 1;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), launchCount);
        }
        return launchCount;
    }

    public int getVersionLaunchCount() {
        // Reports 0 when InstallInfo.isInstallVersion holds; otherwise it reports the per-UUID
        // count.
        boolean installVersion = InstallInfo.isInstallVersion(UserAppHelper.getApplication());
        return installVersion ? 0 : versionLaunchCount;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    public boolean canShowPrompt() {

        // Both consent and the ads-show switch must be on.
        boolean consent = ConsentChecker.getInstance().hasConsent(UserAppHelper.getApplication());

        boolean adsShowSwitch = ConsentChecker.getInstance().isAdsShowEnabled(UserAppHelper.getApplication());

        return consent && adsShowSwitch;

    }

    public int getLaunchCount() {
        // Unlike getVersionLaunchCount, this value is not masked for the install version.
        return versionLaunchCount;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public int getLaunchDayIndex(Context context) {
        // Returns -1 when the gate is closed, which callers can tell apart from a count, since
        // counts start at 1; the second gate check inside countLaunchForVersion reads no storage.
        int launchDay = getLaunchDay(context);
        if (!checkBaseDay(launchDay)) {
            return -1;
        }
        return countLaunchForVersion(launchDay);
    }


    /**
     * 是否需要计算当前版本的第几日启动
     *
     * @param launchForDay 今日是应用安装使用第几天
     * @return 如果返回false,则说明无需计数,直接使用老版本逻辑
     */
    public boolean checkBaseDay(int launchForDay) {
        // Once disabled, later calls return false without reading storage again.
        if (!enabled) {
            return false;
        }
        //enabled为true，首次有可能是首日也可能是次日
        if (baseDay == null) {
            // Loaded once per process; any stored value other than -1 leaves the gate open.
            baseDay = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (baseDay == -1) {
                //如果首次判定，第一天就不是首日，则以后都不走新逻辑并抛弃记值
                if (launchForDay != 1) {
                    enabled = false;
                    return false;
                }
                //首日从0刷新为1，则新逻辑记值
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), launchForDay);
                baseDay = launchForDay;
            }
        }
        return true;
    }

    public void recordLastLaunch() {
        String lastKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        // Reads the previous launch time before writing, so getLastLaunchTime returns the prior
        // launch, not this one.
        lastLaunchTime = SharedPreferencesUtil.getInstance().getLong(lastKey, 0);
        long curTime = System.currentTimeMillis();
        // Writes only when the clock is later than the stored value, so a clock set backwards
        // keeps the newer stamp.
        if (curTime > lastLaunchTime) {
            SharedPreferencesUtil.getInstance().setLong(lastKey, curTime);
        }
        Logger.log("COM-AppLuncherDay", "appLastLaunchTime.>" + lastLaunchTime + "<..curTime..>" + curTime);
    }

    public void onAppLaunch(Context context) {
        String versionName = UserAppHelper.getDeviceUuid(context);
        String keyRun = StringDecoder.decode(new byte[]{}, new byte[]{}) + versionName;
        // Re-reads the stored count so the increment starts from the persisted value, then writes
        // n+1.
        versionLaunchCount = UserAppHelper.getIntPref(keyRun, 0);
        UserAppHelper.setIntPref(keyRun, ++versionLaunchCount);
        // Also counts the launch under the current launch-day key, which may set firstLaunch.
        refreshLaunchCount(context);
        if (Logger.debug) {
            UserAppHelper.logMessage("COM-AppLuncherDay", versionName + "" + versionLaunchCount + "" + storedLaunchCount + "");
        }
    }
}
