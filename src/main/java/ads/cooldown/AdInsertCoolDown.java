/*
 * Reads interstitial cooldown settings from online config parameters: a return-to-app delay in
 * milliseconds, an on/off switch for the diffuser split, and a JSON config that Gson parses and
 * that is then patched field by field from a lazily built default. getConfig never returns null.
 * On empty, null or unparsable JSON it returns the cached default object itself. On partial JSON
 * it copies in the default's values, so the result may share list instances with that default.
 */
package ads.cooldown;

import android.text.TextUtils;

import com.common.common.InstallInfo;
import com.common.common.utils.CommonStringUtil;
import com.common.common.utils.Logger;

import json.GsonProvider;

import java.util.Arrays;

public class AdInsertCoolDown {

    /**
     * Built once by getDefaultConfig and returned on each later call. getConfig also hands out
     * this same instance, so a caller that changes its fields changes the default for every later
     * call.
     */
    private static CooldownConfig cachedConfig;

    /**
     * 获取 back_app_time 对应的时间(ms)
     * 不大于 0 时使用默认值 20s
     */
    public static long getBackAppTimeMillis() {
        long backAppTime = CommonStringUtil.parseLong(InstallInfo.getOnlineConfigParams("back_app_time"), 20L);
        if (backAppTime <= 0) {
            backAppTime = 20L;
        }
        // Converts seconds to milliseconds: a configured 30 yields 30000, while 0 or a negative
        // value is replaced by 20 and yields 20000.
        return backAppTime * 1000;
    }

    /**
     * 是否开启立投分流
     */
    public static boolean isDiffuserSwitchOn() {
        // Only a parsed value of exactly 1 counts as on; any other number means off.
        return CommonStringUtil.parseInt(InstallInfo.getOnlineConfigParams("ad_insert_diffuser_switch"), 0) == 1;
    }

    /**
     * 获取立投分流配置
     */
    public static CooldownConfig getConfig() {
        String jsonConfig = InstallInfo.getOnlineConfigParams("ad_insert_diffuser");
        // Built before the checks because several return paths below need it; after the first call
        // it comes from the cache, so this is cheap.
        CooldownConfig defaultConfig = getDefaultConfig();

        if (TextUtils.isEmpty(jsonConfig)) {
            Logger.warn("COM-InterstitialCoolDown", "在线参数 ad_insert_diffuser 为空，使用本地默认配置");
            return defaultConfig;
        }
        try {
            CooldownConfig config = GsonProvider.gson.fromJson(jsonConfig, CooldownConfig.class);
            if (config == null) {
                Logger.warn("COM-InterstitialCoolDown", "解析在线参数 ad_insert_diffuser 结果为 null，使用本地默认配置");
                return defaultConfig;
            }
            // 如果在线配置中有缺失，用默认值补充
            if (config.installDays == null || config.installDays.isEmpty()) {
                config.installDays = defaultConfig.installDays;
            }
            if (config.actions == null || config.actions.isEmpty()) {
                config.actions = defaultConfig.actions;
            }
            if (config.cdTimes == null || config.cdTimes.isEmpty()) {
                config.cdTimes = defaultConfig.cdTimes;
            }
            // A zero or negative number counts as missing, so 0 cannot be set online: decayRate 0
            // becomes 0.8, and levelLimit -1 becomes 1.
            if (config.levelLimit <= 0) config.levelLimit = defaultConfig.levelLimit;
            if (config.decayRate <= 0) config.decayRate = defaultConfig.decayRate;
            if (config.completePlayCount <= 0) config.completePlayCount = defaultConfig.completePlayCount;
            if (config.completePlayRate <= 0) config.completePlayRate = defaultConfig.completePlayRate;
            if (config.diffUserRate <= 0) config.diffUserRate = defaultConfig.diffUserRate;
            return config;
        } catch (Exception e) {
            Logger.warn("COM-InterstitialCoolDown", "解析在线参数 ad_insert_diffuser 异常，使用本地默认配置，异常信息：" + e.getMessage());
            return defaultConfig;
        }
    }

    /**
     * 获取立投分流默认配置
     */
    public static CooldownConfig getDefaultConfig() {
        if (cachedConfig == null) {
            CooldownConfig config = new CooldownConfig();

            // Arrays.asList gives fixed-size lists. Adding to or removing from these throws
            // UnsupportedOperationException, and so does doing it on a merged config that received
            // them.
            config.installDays = Arrays.asList(
                    new CooldownConfig.InstallDayEntry(1, 180),
                    new CooldownConfig.InstallDayEntry(3, 140),
                    new CooldownConfig.InstallDayEntry(8, 100),
                    new CooldownConfig.InstallDayEntry(16, 60)
            );

            config.levelLimit = 1;

            config.decayRate = 0.8;

            config.actions = Arrays.asList(
                    new CooldownConfig.ActionEntry(1, 5),
                    new CooldownConfig.ActionEntry(2, 10),
                    new CooldownConfig.ActionEntry(3, 5),
                    new CooldownConfig.ActionEntry(4, 10),
                    new CooldownConfig.ActionEntry(5, 10),
                    new CooldownConfig.ActionEntry(6, -15),
                    new CooldownConfig.ActionEntry(7, -10),
                    new CooldownConfig.ActionEntry(8, -10)
            );

            config.cdTimes = Arrays.asList(
                    new CooldownConfig.CdTimeEntry(-5, 20),
                    new CooldownConfig.CdTimeEntry(-4, 0),
                    new CooldownConfig.CdTimeEntry(5, -10),
                    new CooldownConfig.CdTimeEntry(25, -20),
                    new CooldownConfig.CdTimeEntry(125, -30),
                    new CooldownConfig.CdTimeEntry(200, 0)
            );

            config.completePlayCount = 10;
            config.completePlayRate = 1.0;

            config.diffUserRate = 0.75;
            cachedConfig = config;
        }
        return cachedConfig;
    }

}
