/*
 * Preprocesses analytics events. trackEvent applies sampling to some events and counts game, mode
 * and level starts in persistent storage. It adds a running total_count and recent network status
 * to the params, and keeps the current game, mode, level, difficulty and video name for later
 * reads. A per-user ratio is stored once and compared with online-config percentages to sample UI,
 * ad and game-behavior reporting. With flag 1, the latest uncategorized event that is not excluded
 * by a remote filter is remembered as the current event.
 */
package app.statistic;

import remoteconfig.RemoteConfigReader;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.android.volley.RequestStatusRecord;
import com.android.volley.toolbox.Volley;
import com.common.common.InstallInfo;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonStringUtil;
import com.common.common.utils.Logger;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.washUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ads.cooldown.InterstitialCooldownManager;

import codec.StringDecoder;

import appinfo.PackageInfoLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Des 统计信息管理者
 */

public class StatisticManager {
    private static volatile StatisticManager instance;
    /**
     * Zero means not yet loaded; getUserRatio replaces it with the stored value or a newly drawn
     * one.
     */
    private int userRatio = 0;
    private volatile String modeLevelName = "";
    /**
     * Set together with currentEvent by recordCurrentEvent. The caller's map itself is kept, so
     * later changes to it show through here.
     */
    private HashMap<String, Object> currentParams;
    private String currentEvent;
    private final HashMap<String, Object> properties = new HashMap<>(4);
    /**
     * Null until a non-empty remote filter has been parsed.
     */
    private List<String> lastEventFilter;
    /**
     * -1 means the last start-type event gave no mode_difficulty value.
     */
    private int modeDifficulty = -1;
    private String lastFilterString = "";
    private String mainGameName;


    /**
     * Events in gamingEvents, payEvents, adEvents or appEvents count as categorized, and
     * recordCurrentEvent never stores them as the current event.
     */
    private final List<String> gamingEvents = Arrays.asList("gaming", "mode_gaming", "level_gaming", "app_run", "ui_open", "ui_close", "element_use", "game_background");
    private final List<String> videoEvents = Arrays.asList("video_show", "video_click", "video_play", "video_success", "video_unable", "", "video_fail");
    private final List<String> payEvents = Arrays.asList("pay_show", "pay_click", "pay_success", "pay_fail", "resume_request", "resume_success", "subscriptions_cancel", "subscriptions_over", "subscriptions_renew");

    private final List<String> adEvents = Arrays.asList(StringDecoder.decode(new byte[]{}, new byte[]{}), "ads_revenue", StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), "ad_success_duration", StringDecoder.decode(new byte[]{}, new byte[]{}), "inters_show_level", "inters_click_level"
            , "video_click_level", "Insertads_all", "Insertads_select", "Insertads_show", "Insertads_nonet", "Insertads_nonet_permission", "stay_ad", "stay_ads_show", "stay_ads_click", "stay_ads_destory",
            "stay_receiver", "stay_service", "staty_activity", "stay_permission");

    private final List<String> appEvents = Arrays.asList("app_open", "start_act", "game_act", "app_home", "app_run_level", "app_close", "app_foreground", "app_background", "start_act_exception", StringDecoder.decode(new byte[]{}, new byte[]{}), "app_permisssion_agree", "get_config", "ads_revenue", "ads_user_value");

    /**
     * Events listed here get recent_net_status and recent_net_bizname added by addNetStatus.
     */
    private final List<String> netStatusEvents = Arrays.asList("app_open", "insert_select", "insert_show", "insert_close", "video_click", "video_play", "video_success", "video_fail",
            StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), "click_ad_cover_view", "terminate_ad_activity", "block_auto_popup_ad", "report_exception_vc_activity", "max_init_event", "app_exception", "user_feedback", "ad_game_reward");

    private StatisticManager() {
        // Loads the remote filter at creation so it applies before any app_home or app_run event
        // refreshes it.
        loadLastEventFilter();
    }


    private void updateModeLevelName(String event, HashMap<String, Object> params) {
        if ("game_start".equals(event)) {
            modeLevelName = CommonStringUtil.asStringOrDefault(params.get("mode_level_name"), "");
        }
    }


    private void loadLastEventFilter() {
        String lastFilter = RemoteConfigReader.getValue("last_event_filter");

        // An empty value, or one equal to the last parsed text, keeps the previous list. Otherwise
        // the text is split on commas and each entry trimmed, so "a, b ,c" becomes [a, b, c].
        if (TextUtils.isEmpty(lastFilter) || lastFilter.equals(lastFilterString) || TextUtils.isEmpty(lastFilter))
            return;
        try {
            String[] lastEventStrings = lastFilter.split(",");
            List<String> list = new ArrayList<>(Arrays.asList(lastEventStrings));
            for (int i = 0; i < list.size(); i++) {
                list.set(i, list.get(i).trim());
            }
            lastEventFilter = list;
            lastFilterString = lastFilter;
            log("在线参数下发的last event过滤列表为 = " + lastEventFilter.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps one count per key in shared preferences under the GAME_PARAM tag. Only start events
     * pass increment, so a first start returns 1, and later gaming events for the same key report
     * that 1 unchanged.
     */
    private int countEvent(String name, boolean increment) {
        int count = SharedPreferencesUtil.getInstance().getIntWithTag("GAME_PARAM", name, 0);
        if (increment) {
            count++;
            SharedPreferencesUtil.getInstance().setIntWithTag("GAME_PARAM", name, count);
        }
        log(name + " count:" + count);
        return count;
    }


    private String videoName;

    private String gameName;

    private String modeName;

    private int modeLevel;

    /**
     * Read once from the MAIN_GAME_NAME manifest metadata, giving "" when the metadata or the key
     * is absent. If the lookup throws, the field stays null and the next call tries again.
     */
    public String mainGameName() {
        if (mainGameName == null) {

            try {
                ApplicationInfo applicationInfo = PackageInfoLoader.getApplicationInfo(UserAppHelper.getApplication());
                mainGameName = applicationInfo.metaData == null || applicationInfo.metaData.get("MAIN_GAME_NAME") == null ? "" : CommonStringUtil.asString(applicationInfo.metaData.get("MAIN_GAME_NAME"));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return mainGameName;
    }


    private void updateVideoName(String event, HashMap<String, Object> params) {
        if (videoEvents.contains(event)) {
            videoName = CommonStringUtil.asString(params.get("video_name"));
        }

    }


    private void updateModeDifficulty(String event, HashMap<String, Object> params) {
        if ("start".equals(event) || "mode_start".equals(event) || "game_start".equals(event) || "game_continue".equals(event)) {
            // The -1 fallback replaces the previous difficulty rather than keeping it.
            modeDifficulty = CommonStringUtil.asIntOrDefault(params.get("mode_difficulty"), -1);
        }
    }

    private void addNetStatus(String event, HashMap<String, Object> params) {
        RequestStatusRecord.RecentStatus recentStatus = Volley.getRecentRequestInfo();
        // Without recent request info nothing is added, even for events on the list.
        if (recentStatus == null) {
            return;
        }
        if (netStatusEvents.contains(event)) {
            params.put("recent_net_status", recentStatus.getRequestSuccess());
            params.put("recent_net_bizname", recentStatus.getBizName());
        }
    }

    private void log(String str) {
        Logger.log("COM-StatisticFilter", str);
    }

    /**
     * Double-checked locking; the volatile field lets threads that skip the lock see the fully
     * built instance.
     */
    public static StatisticManager getInstance() {
        if (instance == null) {
            synchronized (StatisticManager.class) {
                if (instance == null) {
                    instance = new StatisticManager();
                }
            }
        }
        return instance;
    }

    /**
     * A configured ratio of 0 disables ad reporting. Otherwise users whose ratio is at most the
     * configured value are sampled, so an AdReportRatio of 30 selects user ratios 1 to 30.
     */
    public boolean isAdReportSampled() {
        int ratio = getUserRatio();
        int adRatio = CommonStringUtil.asIntOrDefault(InstallInfo.getOnlineConfigParams("AdReportRatio"), 0);
        log("AdReportRatio,mRatio:" + ratio + ",AdReportRatio:" + adRatio);
        if (adRatio == 0) {
            return false;
        } else return ratio <= adRatio;
    }


    public String getModeName() {
        return modeName;
    }


    public String getModeLevelName() {
        return modeLevelName == null ? "" : modeLevelName;
    }


    public int getUserRatio() {
        // The ratio is drawn once and persisted, so each user stays in or out of each sampled
        // group across launches.
        if (userRatio == 0) {
            userRatio = SharedPreferencesUtil.getInstance()
                    .getInt(UserAppHelper.getApplication(), "app_user_ratio", 0);
            if (userRatio == 0) {
                userRatio = washUtil.randomInRange(1, 100);
                SharedPreferencesUtil.getInstance()
                        .setInt(UserAppHelper.getApplication(), "app_user_ratio", userRatio);
            }
        }
        return userRatio;
    }

    public boolean isGameBehaviorSampled() {
        int ratio = getUserRatio();
        int behaviorRatio = CommonStringUtil.asIntOrDefault(InstallInfo.getOnlineConfigParams("GameBehaviorRatio"), 0);
        log("GameBehaviorRatio,mRatio:" + ratio + ",GameBehaviorRatio:" + behaviorRatio);
        if (behaviorRatio == 0) {
            return false;
        } else return ratio <= behaviorRatio;
    }

    public HashMap<String, Object> getProperties() {
        // Returns the live map, so callers see later contents and can change them.
        return properties;
    }

    public HashMap<String, Object> getCurrentParams() {
        return currentParams;
    }

    public String getVideoName() {
        return videoName;
    }

    public HashMap<String, Object> buildGameParams() {
        HashMap<String, Object> params = new HashMap<>();
        // Empty or null names are sent as undefine so both keys are always present. mode_level is
        // 0 until a level has been set.
        if (!TextUtils.isEmpty(gameName)) {
            params.put("game_name", gameName);
        } else {
            params.put("game_name", "undefine");
        }
        if (!TextUtils.isEmpty(modeName)) {
            params.put("mode_name", modeName);
        } else {
            params.put("mode_name", "undefine");
        }
        params.put("mode_level", modeLevel);
        return params;
    }


    public void setProperties(String property) {
        // Clearing first means a blank value, "{}" or an unparseable value leaves no properties at
        // all, not the previous set. With Gson's default handling, JSON numbers arrive as Double.
        properties.clear();
        if (TextUtils.isEmpty(property) || "{}".equals(property)) {
            return;
        }
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> map = gson.fromJson(property, type);
            if (map != null && !map.isEmpty()) {
                properties.putAll(map);
            }
        } catch (Exception e) {
            log("parse properties failed, properties: " + property);
        }
    }

    public int getModeLevel() {
        return modeLevel;
    }

    public boolean trackEvent(String event, HashMap<String, Object> params, final int... flags) {
        // UI and game_behavior events return their sampling result at once and skip every update
        // below; any other event returns true. params must be mutable and non-null for the events
        // handled here.
        if (event.equals("ui_open") || event.equals("ui_close") || event.equals("element_use")) {
            return isUiSampled();
        }
        if ("game_behavior".equals(event)) {
            return isGameBehaviorSampled();
        }
        if (event.equals("start") || event.equals("gaming")) {
            // String.valueOf turns a missing game_name into "null", which is then counted as its
            // own game. Starting a different game clears the mode and level; for example, start
            // for puzzle after chess leaves mode "" and level 0.
            String gameName = String.valueOf(params.get("game_name"));
            boolean isStart = event.equals("start");
            int gameCount = countEvent(gameName, isStart);
            params.put("total_count", gameCount);
            if (isStart) {
                if (this.gameName != null && !this.gameName.equals(gameName)) {
                    this.modeName = "";
                    modeLevel = 0;
                }
                this.gameName = gameName;
            }
        }
        if (event.equals("mode_start") || event.equals("mode_gaming")) {
            String gameName = String.valueOf(params.get("game_name"));
            String modeName = String.valueOf(params.get("mode_name"));
            // Counts per game and mode, so chess with blitz counts under chess_blitz. Switching to
            // another mode resets the level to 0.
            String key = TextUtils.isEmpty(gameName) ? "" : gameName + "_" + modeName;
            boolean isStart = event.equals("mode_start");
            int modeCount = countEvent(key, isStart);
            params.put("total_count", modeCount);
            if (isStart) {
                if (this.modeName != null && !this.modeName.equals(modeName)) {
                    modeLevel = 0;
                }
                this.gameName = gameName;
                this.modeName = modeName;
            }
        }
        if (event.equals("game_start") || event.equals("level_gaming") || event.equals("game_continue")) {
            String gameName = String.valueOf(params.get("game_name"));
            String modeName = String.valueOf(params.get("mode_name"));
            int modeLevel = CommonStringUtil.asIntOrDefault(params.get("mode_level"), 0);

            // The key joins the parts that are present with underscores: chess, blitz and level 3
            // give chess_blitz_3, and an empty mode gives chess_3. A missing mode_level counts as
            // level 0.
            String key = TextUtils.isEmpty(gameName) ? "" : gameName + "_";
            key += !TextUtils.isEmpty(modeName) ? modeName + "_" : "";
            key += modeLevel;
            int levelCount = countEvent(key, event.equals("game_start"));
            params.put("total_count", levelCount);
            // level_gaming only reads its count; game_start and game_continue also set the current
            // game, mode and level.
            if (event.equals("game_start") || event.equals("game_continue")) {
                this.gameName = gameName;
                this.modeName = modeName;
                this.modeLevel = modeLevel;
            }
        }
        updateVideoName(event, params);
        updateModeDifficulty(event, params);
        // Every event that gets this far reaches the cooldown manager, whatever its category.
        InterstitialCooldownManager.getInstance().onAdEvent(event);
        updateModeLevelName(event, params);
        addNetStatus(event, params);

        if (AnalyticsProxy.hasFlag(1, flags)) {
            recordCurrentEvent(event, params);
        }

        return true;
    }

    public String getCurrentEvent() {
        return currentEvent;
    }

    public String getGameName() {
        return gameName;
    }

    public int getModeDifficulty() {
        return modeDifficulty;
    }

    public boolean isUiSampled() {
        int ratio = getUserRatio();
        int samplingRatio = CommonStringUtil.asIntOrDefault(InstallInfo.getOnlineConfigParams("UIAndElementRatio"), 0);
        log("UIAndElementFilter,mRatio:" + ratio + ",UIAndElementRatio:" + samplingRatio);
        if (samplingRatio == 0) {
            return false;
        } else return ratio <= samplingRatio;
    }


    private void recordCurrentEvent(String event, HashMap<String, Object> params) {

        // The filter is refreshed on app_home and app_run before categorization, so a changed
        // filter applies to events recorded after that.
        if ("app_home".equals(event) || "app_run".equals(event)) {
            loadLastEventFilter();
        }
        boolean uncategorized = !gamingEvents.contains(event) && !payEvents.contains(event) &&
                !adEvents.contains(event) && !appEvents.contains(event);
        if (!uncategorized) return;


        // An uncategorized event named in the remote filter leaves the previous current event and
        // params in place.
        if (lastEventFilter != null && lastEventFilter.contains(event)) {
            Logger.log("COM-StatisticFilter", "current event is filter by online filter, event = " + event);
            return;
        }
        this.currentEvent = event;
        currentParams = params;
    }
}
