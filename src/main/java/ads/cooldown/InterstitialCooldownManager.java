/*
 * Computes the interstitial ad interval in seconds and keeps the behaviour scores it depends on.
 * Ad and launch events run on a background executor, map to action scores, and accumulate into
 * per-day records in shared preferences. Some events also post a follow-up score 60 seconds later
 * on the main thread. enable() loads the config, rebuilds the six-day score list and then applies
 * the interval: the larger of the ad manager interval and base plus added time, times the personal
 * rate. Most derived values are cached in static fields on first computation and reused
 * afterwards.
 */
package ads.cooldown;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.InstallInfo;
import com.common.common.UserAppHelper;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.utils.AppLauncherDay;
import com.common.common.utils.DensityUtils;
import com.common.common.utils.EventLogger;
import com.common.common.utils.Logger;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import json.JsonHelper;

/**
 * 插屏间隔秒数计算与计分管理：活跃天数基础冷却 + 近 5 日行为得分（衰减加权）动态冷却 + 完播率/个性化倍率校正。
 */
public class InterstitialCooldownManager {
    private static final String TAG = "COM-InterstitialCoolDown";
    private static volatile InterstitialCooldownManager instance;
    /**
     * Bound to the main looper, so delayed follow-up scores run on the main thread rather than on
     * the executor.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stays 0 until the first recorded foreground switch, which makes the delta in
     * isCooldownPassed the full epoch time until then.
     */
    private volatile long lastForegroundTime;
    /**
     * These static caches are filled on first use by their getters and are not cleared anywhere in
     * this class, so scores recorded later in the process do not change the applied interval.
     */
    private static volatile Integer baseTime;
    private static volatile Integer addTime;
    private static volatile Integer activeDays;
    private static volatile Double score;
    private static volatile Integer cooldownSeconds;
    private static volatile Double personalRate;
    /**
     * Set only by markForeground; until then onEnterForeground returns without recording a time.
     */
    private volatile boolean foreground = false;
    private Runnable videoEndRunnable;
    private Runnable insertCloseRunnable;
    /**
     * Starts as the default config and is replaced in enable(); cached values reflect whichever
     * config was present when they were first computed.
     */
    private volatile CooldownConfig config = AdInsertCoolDown.getDefaultConfig();
    /**
     * Shared by the class and created lazily; every event entry point queues its work here.
     */
    private static volatile java.util.concurrent.ExecutorService executor;

    private InterstitialCooldownManager() {}

    /**
     * Double-checked lazy creation; the volatile field makes the constructed instance visible to
     * other threads.
     */
    public static InterstitialCooldownManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialCooldownManager.class) {
                if (instance == null) {
                    instance = new InterstitialCooldownManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存完播记录（只保留最近 completePlayCount 条）。
     */
    private void saveCompleteRecord(boolean complete) {
        List<Boolean> records = loadCompleteRecords();
        records.add(complete);
        // Removes from the front so the oldest results go first: with a window of 10 and 10
        // stored, adding one drops the first.
        while (records.size() > config.completePlayCount) {
            records.remove(0);
        }
        SharedPreferencesUtil.getInstance().setString(
                "SP_INTERSTITIAL_COMPLETE_PLAY_RECORDS", JsonHelper.GSON.toJson(records));
    }

    /**
     * 应用冷却时间到广告管理器，并上报 ad_cooldown（apply 动作）。
     */
    private void applyInterval() {
        // The first call runs the whole computation chain through cooldownSeconds(), and
        // reportCooldown then reads the same cached parts.
        AdsManagerHelper.getInstance().setAdsIntInterval(cooldownSeconds());
        reportCooldown();
    }

    /**
     * 清理旧记录：移除 5 天窗口以外的记录。
     */
    private void trimDailyScores(List<DailyScore> list) {
        // yyyy-MM-dd strings sort lexically in date order, so compareTo keeps today and the five
        // days before it; null entries and null dates are removed too.
        String oldestDate = dateDaysAgo(5);
        // Iterates backwards so each removal does not shift the indices still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            DailyScore s = list.get(i);
            if (s == null || s.date == null || s.date.compareTo(oldestDate) < 0) {
                list.remove(i);
            }
        }
    }

    private static java.util.concurrent.ExecutorService executor() {
        if (executor == null) {
            synchronized (InterstitialCooldownManager.class) {
                if (executor == null) {
                    executor = com.common.common.workmanager.TaskScheduler.createExecutor("COM-InterstitialCoolDown");
                }
            }
        }
        return executor;
    }

    /**
     * 计算基础冷却时长与行为调整时长之和（秒）。
     */
    private int computeInterval() {
        // With base 60 and add 30 the sum is 90; the ad manager interval and personal rate are
        // applied later in cooldownSeconds.
        int baseTime = baseTime();
        int addTime = addTime();
        int result = baseTime + addTime;
        Logger.logMessage(TAG, "经过分析后并计算得出，基础冷却时间 = " + baseTime + ", 行为调整时长 = " + addTime
                + ", 二者之和 = " + result + "秒");
        return result;
    }

    private List<DailyScore> loadDailyScores() {
        // A missing, empty, null-parsed or malformed JSON value all give an empty list, so callers
        // need no null checks.
        String json = SharedPreferencesUtil.getInstance().getString("SP_INTERSTITIAL_DAILY_SCORE", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            DailyScore[] arr = JsonHelper.GSON.fromJson(json, DailyScore[].class);
            if (arr == null) {
                return new ArrayList<>();
            }
            // Copied into an ArrayList because Arrays.asList is fixed-size and callers add and
            // remove entries.
            return new ArrayList<>(Arrays.asList(arr));
        } catch (Exception e) {
            Logger.logError(TAG, "解析每日行为得分记录异常：" + e.getMessage());
            return new ArrayList<>();
        }
    }

    private List<Boolean> loadCompleteRecords() {
        // Same fallbacks as loadDailyScores: any missing or unreadable record set becomes an empty
        // mutable list.
        String json = SharedPreferencesUtil.getInstance().getString("SP_INTERSTITIAL_COMPLETE_PLAY_RECORDS", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            Boolean[] arr = JsonHelper.GSON.fromJson(json, Boolean[].class);
            if (arr == null) {
                return new ArrayList<>();
            }
            return new ArrayList<>(Arrays.asList(arr));
        } catch (Exception e) {
            Logger.logError(TAG, "解析完播记录异常：" + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * scored starts false, so a day with no matched action is skipped by weightedScore even if it
     * exists.
     */
    private DailyScore newDailyScore(String date) {
        DailyScore ds = new DailyScore();
        ds.date = date;
        ds.points = 0;
        ds.scored = false;
        return ds;
    }

    /**
     * Synchronized with refreshConfig so the load, update, trim and save of the stored list do not
     * interleave on this instance. An action type absent from config.actions still creates today's
     * entry, but adds 0 and leaves scored unchanged.
     */
    private synchronized void recordScore(int action) {
        int actionScore = 0;
        boolean actionMatched = false;
        // 遍历 action 列表，找到当前事件类型对应的分数。
        for (CooldownConfig.ActionEntry entry : config.actions) {
            // Only the first matching entry counts, and only a match is reported as a behaviour
            // event.
            if (entry == null || entry.type != action) continue;
            actionMatched = true;
            actionScore = entry.score;
            reportBehavior(action, actionScore);
            break;
        }
        // Formatted in the default time zone, the same way dateDaysAgo builds keys, so today's
        // entry is found by plain string equality.
        String todayStr = DensityUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd", TimeZone.getDefault()) ;
        // 查找当天记录，若无则新建。
        List<DailyScore> dailyScores = loadDailyScores();
        // A missing entry for today is appended at the end, which keeps the newest day last as
        // weightedScore's positional indexing expects.
        DailyScore daily = getOrCreateDailyScore(dailyScores, todayStr);
        // 累积得分与有分标记。
        daily.points += actionScore;
        if (actionMatched) {
            daily.scored = true;
        }
        // 清理和保存。
        trimDailyScores(dailyScores);
        // The list was cut to the six-day window just before this save, so stale days are not
        // written back.
        saveDailyScores(dailyScores);
        Logger.logMessage(TAG, "事件类型 = " + action + ", 本次得分 = " + actionScore + ", 当天(" + todayStr + ")累计得分 = " + daily.points);
    }

    /**
     * 匹配行为调整时长。
     */
    private int addTime() {
        if (addTime != null) {
            return addTime;
        }
        List<CooldownConfig.CdTimeEntry> cdTimeEntries = config.cdTimes;
        double score = weightedScore();
        // Used when the score is below every threshold; an empty cdTimes list makes this get(0)
        // throw.
        int result = cdTimeEntries.get(0).time;
        // 按 cdTimes 从后往前找第一个 score <= 加权平均分的项。
        for (int i = cdTimeEntries.size() -1; i >= 0; i--) {
            CooldownConfig.CdTimeEntry entry = cdTimeEntries.get(i);
            // With thresholds 0, 10 and 20 mapped to 0, 30 and 60 seconds, a score of 12.5 fails
            // 20, matches 10 and yields 30.
            if (entry != null && score >= entry.score) {
                result = entry.time;
                break;
            }
        }
        Logger.logMessage(TAG, "加权平均得分 = " + score + ", 对应的行为冷却调整 = " + result + "s");
        addTime = result;
        return result;
    }

    private void saveDailyScores(List<DailyScore> list) {
        SharedPreferencesUtil.getInstance().setString("SP_INTERSTITIAL_DAILY_SCORE", JsonHelper.GSON.toJson(list));
    }

    /**
     * 加权平均得分（滑动窗口5天，衰减倍率，未打分日跳过）。
     */
    private double weightedScore() {
        // Cached after the first computation, so addTime and later reports all see the same score.
        if (score != null) {
            return score;
        }
        // 加载所有每日得分记录。
        List<DailyScore> dailyScores = loadDailyScores();
        // 累加器：权重乘得分的总和。
        double sum = 0.0D;
        // 累加器：权重的总和。
        double totalWeight = 0.0D;
        double rate = config.decayRate;
        // 获取总天数。
        int size = dailyScores.size();
        // 从最近第 1 天向前（最近 1/2/3/4/5 天）。
        for (int daysAgo = 1; daysAgo <= 5; daysAgo++) {
            // Reads by position, not by date. With the six-entry list from refreshConfig, today is
            // the last index and is excluded; daysAgo 1 is index 4 and daysAgo 5 is index 0. A
            // shorter list stops early.
            int index = size -1 - daysAgo;
            if (index < 0)
                break;
            DailyScore entry = dailyScores.get(index);
            if (entry == null) continue;
            if (!entry.scored) {
                Logger.logMessage(TAG, entry.date + " 行为得分 = " + entry.points + "(没打分，不计入)");
                continue;
            }
            // With rate 0.8, yesterday at 10 points and two days ago at 5, sum = 8 + 3.2 = 11.2,
            // total weight = 1.44, score = 7.7778.
            double weight = Math.pow(rate, daysAgo);
            sum += entry.points * weight;
            totalWeight += weight;
            Logger.logMessage(TAG, entry.date + " 行为得分 = " + entry.points + ", 当天权重(" + rate + "^" + daysAgo + ") = " + weight);
        }
        // A window with no scored day gives 0 instead of dividing by zero.
        double score = (totalWeight == 0.0D) ? 0.0D : sum / totalWeight;
        // 保留 4 位小数。
        double sum4 = Math.round(sum * 10000.0) / 10000.0;
        double totalWeight4 = Math.round(totalWeight * 10000.0) / 10000.0;
        double score4 = Math.round(score * 10000.0) / 10000.0;
        Logger.logMessage(TAG, "计算加权平均分的结果：分子 = " + sum4 + ", 分母 = " + totalWeight4 + ", 最后加权平均得分 = " + score4);
        // The rounded score, not the raw quotient, is cached and matched against cdTimes
        // thresholds.
        InterstitialCooldownManager.score = score4;
        return score4;
    }

    private DailyScore getOrCreateDailyScore(List<DailyScore> list, String date) {
        DailyScore existing = findDailyScore(list, date);
        if (existing == null) {
            existing = newDailyScore(date);
            list.add(existing);
        }
        return existing;
    }

    /**
     * 重建最近 6 天（含当天）的每日得分记录，缺失的日期补空记录。
     */
    private synchronized void refreshConfig() {
        List<DailyScore> oldScores = loadDailyScores();
        List<DailyScore> freshScores = new ArrayList<>(6);
        // Counts down so the list is stored oldest first, ending with today; existing entries are
        // reused by date with their points and flag, and anything outside the window is dropped.
        for (int daysAgo = 5; daysAgo >= 0; daysAgo--) {
            String dateStr = dateDaysAgo(daysAgo);
            DailyScore existing = findDailyScore(oldScores, dateStr);
            if (existing == null) {
                existing = newDailyScore(dateStr);
            }
            freshScores.add(existing);
        }
        saveDailyScores(freshScores);
    }

    private double personalRate() {
        if (personalRate != null) {
            return personalRate;
        }
        List<Boolean> records = loadCompleteRecords();
        // Below the window size the default 1 is returned without caching, so it is re-evaluated
        // on the next call.
        if (records.size() < config.completePlayCount) {
            Logger.logMessage(TAG, "总播放次数小于" + config.completePlayCount + "次，跳过计算完播率，用户个性化倍率使用默认值：1");
            return 1.0D;
        }
        int completeCount = 0;
        for (Boolean r : records) {
            if (r) completeCount++;
        }
        double completePlayRate = (double) completeCount  / records.size();
        // With a window of 30 and 24 complete plays, the rate is 0.8, which passes a 0.7
        // threshold. Since 24 >= 20, diffUserRate applies. With a window of 10 and ten stored
        // records, all ten must be complete.
        boolean countMet = completeCount >= Math.min(config.completePlayCount, 20);
        boolean rateMet = completePlayRate >= config.completePlayRate;
        double rate = (countMet && rateMet) ? config.diffUserRate : 1.0D;
        Logger.logMessage(TAG, "完播次数 = " + completeCount + ", 完播率 = " + completePlayRate + ", 个性化倍率 = " + rate);
        personalRate = rate;
        return rate;
    }

    private int activeDays() {
        if (activeDays != null) {
            return activeDays;
        }
        // The launcher day count is passed to AppLauncherDay, and its result is cached as the
        // active days.
        int launcherDays =InstallInfo.getLauncherDays(UserAppHelper.getApplication());
        int activeDays = AppLauncherDay.getInstance().countLaunchForVersion(launcherDays);
        InterstitialCooldownManager.activeDays = activeDays;
        return activeDays;
    }

    /**
     * 按日期查找记录，找不到返回 null。
     */
    private DailyScore findDailyScore(List<DailyScore> list, String date) {
        for (DailyScore s : list) {
            // Calling equals on the argument avoids touching a null stored date; on duplicate
            // dates the first entry wins.
            if (s != null && date.equals(s.date)) return s;
        }
        return null;
    }

    private String dateDaysAgo(int daysAgo) {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(tz);
        // DAY_OF_YEAR arithmetic rolls across month and year boundaries in the default time zone.
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return DensityUtils.formatDate(cal.getTimeInMillis(), "yyyy-MM-dd", tz);
    }

    /**
     * 计算最终插屏间隔秒数（结果缓存）。
     */
    private int cooldownSeconds() {
        if (cooldownSeconds != null) {
            return cooldownSeconds;
        }
        double diffUserRate = personalRate();
        int interval = computeInterval();
        int cdTime = AdsManagerHelper.getInstance().getInterstitialInterval();
        // Takes the larger interval before scaling: with 40 and 90 seconds and rate 1.2,
        // round(108.0) gives 108.
        int result = (int) Math.round(Math.max(cdTime, interval) * diffUserRate);
        cooldownSeconds = result;
        Logger.logMessage(TAG, "当前广告配置的插屏间隔秒数：" + cdTime + ", 计算得到的插屏间隔秒数：" + interval + ", 个性化倍率："
                + diffUserRate + ", 最后结果是 这两个秒数的最大值 * 个性化倍率 = " + result);
        return result;
    }

    private int baseTime() {
        if (baseTime != null) {
            return baseTime;
        }
        List<CooldownConfig.InstallDayEntry> installDayEntries = config.installDays;
        int activeDays = activeDays();
        int result = 0;
        // 从后往前找第一个 day <= activeDays 的项。
        for (int i = installDayEntries.size() - 1; i >= 0; i--) {
            CooldownConfig.InstallDayEntry entry = installDayEntries.get(i);
            if (entry == null) {
                continue;
            }
            // With day thresholds 0, 3 and 7 mapped to 30, 60 and 90 seconds and 5 active days, 7
            // fails and 3 matches, giving 60; no match leaves 0.
            if (activeDays >= entry.day) {
                result = entry.time;
                break;
            }
        }
        Logger.logMessage(TAG, "用户活跃天数 = " + activeDays + ", 基础冷却时长 = " + result + "s");
        baseTime = result;
        return result;
    }

    /**
     * 取消旧的延迟任务，60 秒后若应用仍在前台则按 action 计分。
     */
    private Runnable rescheduleDelayed(final int action, Runnable existing) {
        // Removing the previous callback keeps at most one pending follow-up per stored slot, so a
        // repeat event within 60 seconds restarts the wait.
        if (existing != null) {
            handler.removeCallbacks(existing);
        }
        Runnable newRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked when the delay expires, so the score counts only if the app is still in
                // the foreground then.
                if (com.common.common.UserAppHelper.isAppForeground()) {
                    recordScore(action);
                }
            }
        };
        handler.postDelayed(newRunnable, 60L * 1000L);
        return newRunnable;
    }

    // 记录切到前台的时间（冷启动首次进入前台不记录）。
    public void onEnterForeground() {
        if (!foreground) {
            Logger.logMessage(TAG, "冷启动进入前台，非前后台切换，不记录冷却时间");
            return;
        }
        lastForegroundTime = System.currentTimeMillis();
        Logger.logMessage(TAG, "用户切到前台，记录当前时间：" + DensityUtils.formatDate(lastForegroundTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault()));
    }

    /**
     * 判断距上次切到前台是否已超过后台冷却保护期（开关关闭时返回 true，应用在前台时返回 false）。
     */
    public boolean isCooldownPassed() {
        if (!AdInsertCoolDown.isDiffuserSwitchOn()) {
            return true;
        }
        if (UserAppHelper.isAppForeground()) {
            return false;
        }
        long cd = AdInsertCoolDown.getBackAppTimeMillis();
        // Before any recorded switch lastForegroundTime is 0, so the delta is the whole epoch time
        // and the check passes.
        long delta = System.currentTimeMillis() -lastForegroundTime;
        boolean passed = delta > cd;
        Logger.logMessage(TAG, "距上次切到前台已过 " + delta / 1000.0 + "s, 间隔阈值 " + cd / 1000.0 + "s, 是否已过后台冷却保护期：" + passed);
        return passed;
    }

    public void onColdStartEvent() {
        // Scored as action 4; the switch is read when the task runs, not when it is queued.
        executor().execute(new Runnable() {
            @Override
            public void run() {
                if (!AdInsertCoolDown.isDiffuserSwitchOn()) { return; }
                recordScore(4);
            }
        });
    }

    public void reportCooldown() {
        HashMap<String, Object>params = new HashMap<>(8);
        // Calling cooldownSeconds first computes and caches the parts read by the getters that
        // follow.
        params.put("cooldown_seconds", cooldownSeconds());    // 最终插屏间隔秒数。
        params.put("base_time", baseTime());                       // 基础冷却时长。
        params.put("add_time", addTime());                        // 行为调整时长。
        params.put("personal_rate", personalRate());                 // 个性化倍率。
        params.put("score", weightedScore());                         // 加权平均用户行为得分。
        params.put("active_days", activeDays());                       // 用户活跃天数
        params.put("action", "apply");
        EventLogger.logEventWithParamsDefault("ad_cooldown", params);
    }

    public void onAppStartEvent() {
        // Scored as action 5 on the executor, with the same switch check at run time.
        executor().execute(new Runnable() {
            @Override
            public void run() {
                if (!AdInsertCoolDown.isDiffuserSwitchOn()) { return; }
                recordScore(5);
            }
        });
    }

    public void reportBehavior(int action, int score) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action_type", action);
        params.put("ad_add", score);
        String source = "rewarded";
        // Actions 3, 4 and 8 are tagged interstitial; every other type is tagged rewarded.
        if (action == 3
                || action == 4
                || action == 8) {
            source = "interstitial";
        }
        params.put("source", source);
        EventLogger.logEventWithParamsDefault("ad_behavior_record", params);
    }

    // 开关打开时加载配置、整理每日得分并应用插屏间隔。
    public void enable() {
        if (!AdInsertCoolDown.isDiffuserSwitchOn()) {
            Logger.logMessage(TAG, "功能开关：ad_insert_diffuser_switch = false，关闭设置广告插屏间隔");
            return;
        }
        // Order matters: the config must be in place before refreshConfig and applyInterval, and
        // the list must be rebuilt before the interval computation indexes it by position.
        this.config = AdInsertCoolDown.getConfig();
        refreshConfig();
        applyInterval();
    }

    /**
     * Enables onEnterForeground to record times; nothing in this class sets the flag back to
     * false.
     */
    public void markForeground() {
        this.foreground = true;
    }

    // 广告事件入口，eventId 为事件标识。
    public void onAdEvent(final String eventId) {
        // Checked before queuing, so empty ids never reach the executor.
        if (TextUtils.isEmpty(eventId)) {
            Logger.logMessage(TAG, "入参eventId 为空，新事件有误，跳过行为分计算流程");
            return;
        }
        executor().execute(new Runnable() {
            @Override
            public void run() {
                if (!AdInsertCoolDown.isDiffuserSwitchOn()) { return; }
                // Unknown event ids match no case and change nothing.
                switch (eventId) {
                    case "video_click": {
                        recordScore(1);
                        break;
                    }
                    case "video_success": {
                        // 激励视频播放成功，清除待结束标记。
                        SharedPreferencesUtil.getInstance().setBoolean("SP_INTERSTITIAL_PENDING_VIDEO_PLAY", false);
                        // The immediate score uses action 2, while the follow-up scheduled below
                        // uses action 7.
                        recordScore(2);
                        // 完播记录。
                        saveCompleteRecord(true);
                        // 60 秒后若仍在前台再计一次行为分。
                        videoEndRunnable = rescheduleDelayed(7, videoEndRunnable);
                        break;
                    }
                    case "insert_close": {
                        recordScore(3);
                        // Uses its own runnable slot, so an insert close does not cancel a pending
                        // video follow-up.
                        insertCloseRunnable = rescheduleDelayed(8, insertCloseRunnable);
                        break;
                    }
                    case "video_play": {
                        // The pending flag lives in shared preferences, so a play left unfinished
                        // is counted as incomplete when the next play starts, even across a
                        // restart.
                        if (SharedPreferencesUtil.getInstance().getBoolean("SP_INTERSTITIAL_PENDING_VIDEO_PLAY", false)) {
                            // 上轮播放未结束（既未成功也未失败），按未完播计分。
                            recordScore(6);
                            // 保存上轮的未完播记录。
                            saveCompleteRecord(false);
                        }
                        // 标记本次播放待结束。
                        SharedPreferencesUtil.getInstance().setBoolean("SP_INTERSTITIAL_PENDING_VIDEO_PLAY", true);
                        break;
                    }
                    case "video_fail": {
                        // 激励视频播放失败，清除待结束标记并记为未完播。
                        SharedPreferencesUtil.getInstance().setBoolean("SP_INTERSTITIAL_PENDING_VIDEO_PLAY", false);
                        saveCompleteRecord(false);
                        // Shares videoEndRunnable with video_success, so a failure within 60
                        // seconds replaces that pending follow-up; both score action 7.
                        videoEndRunnable = rescheduleDelayed(7, videoEndRunnable);
                        break;
                    }
                }
            }
        });
    }



}
