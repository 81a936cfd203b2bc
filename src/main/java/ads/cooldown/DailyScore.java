/*
 * One day's event score as stored in JSON; days whose scored flag is false are skipped by the
 * weighted average.
 */
package ads.cooldown;

import com.google.gson.annotations.SerializedName;

/**
 * 当天行为得分记录。
 */
public class DailyScore {
    @SerializedName("day")
    public String date;          // 日期 yyyy-MM-dd
    @SerializedName("score")
    public int points;          // 当天行为得分（每次事件累加）
    @SerializedName("hasScored")
    public boolean scored;      // 当天是否有过计分事件
}
