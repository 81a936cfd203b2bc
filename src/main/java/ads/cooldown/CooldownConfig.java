/*
 * Holds cooldown settings that Gson fills from the JSON keys named in the SerializedName
 * annotations. The cooldown manager uses them in four ways. It picks a base time from installDays
 * by active days and scores events through actions. It turns the decayed five-day average score
 * into extra seconds through cdTimes. The rate and count fields decide the personal multiplier.
 */
package ads.cooldown;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 广告冷却配置。
 */
public class CooldownConfig {
    /**
     * The manager scans this list from the end and takes the first entry whose day is at most the
     * active days, so entries should ascend by day.
     */
    @SerializedName("installDay")
    public List<InstallDayEntry> installDays;// 活跃天数对应的基础冷却时间列表
    @SerializedName("action")
    public List<ActionEntry> actions; // 行为对应分数
    /**
     * Scanned from the end like installDays, so entries should ascend by score; the first entry's
     * time is the fallback when no threshold is reached.
     */
    @SerializedName("cdTime")
    public List<CdTimeEntry> cdTimes; // 行为调整时长（加权平均得分 -> 时长）
    /**
     * Applied as a power of the day distance, so a value below 1 makes older days count less.
     */
    @SerializedName("decayRate")
    public double decayRate;               // 近5日加权的衰减倍率
    @SerializedName("completePlayRate")
    public double completePlayRate;        // 完播率阈值
    /**
     * Also used, capped at 20, as the minimum number of complete plays the personal multiplier
     * requires.
     */
    @SerializedName("completePlayCount")
    public int completePlayCount;           // 完播率计算窗口（最近N次播放）
    @SerializedName("diffUserRate")
    public double diffUserRate;             // 个性化倍率
    @SerializedName("levelLimit")
    public int levelLimit;                  // 等级限制

    public static class InstallDayEntry {
        @SerializedName("day")
        public int day;   // 活跃天数达到此值时生效
        @SerializedName("time")
        public int time;  // 对应冷却时间（秒）

        public InstallDayEntry() {}

        public InstallDayEntry(int day, int time) {
            this.day = day;
            this.time = time;
        }
    }

    public static class ActionEntry {
        @SerializedName("type")
        public int type;  // 事件类型
        @SerializedName("score")
        public int score; // 分数

        public ActionEntry() {}

        public ActionEntry(int type, int score) {
            this.type = type;
            this.score = score;
        }
    }

    public static class CdTimeEntry {
        @SerializedName("score")
        public int score;   // 加权平均分数阈值（达到此分即命中此规则）
        @SerializedName("time")
        public int time;   // 对应行为冷却时长（秒）

        public CdTimeEntry() {}

        public CdTimeEntry(int score, int time) {
            this.score = score;
            this.time = time;
        }
    }
}
