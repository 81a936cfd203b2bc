/*
 * Reports how long the app has been running. On each SessionTracker tick it sends an app_run event
 * carrying the tick length. It then checks whether a configured online-time threshold was crossed
 * during that tick, and if so reports that threshold's level index. The count of reported levels
 * is stored in shared preferences so it survives restarts. init must run first: it restores that
 * count and registers the tick listener.
 */
package app.statistic;

import android.content.Context;

import com.common.common.utils.Logger;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

import session.SessionTracker;

//app在线时间统计
public class LiveTimeHelper {
    private int reportedCount = 0;
    private ArrayList<LiveTimeConfig> configs;


    private void reportLiveTime(long time, int interval) {
        if (configs == null) {
            configs = LiveTimeConfigs.getInstance().getConfigs();
        }
        if (configs.size() <= reportedCount) {
            configs.clear();
            Logger.log("COM-OnLineTimeHelper", "数据已上报完成");
            return;
        }

        for (LiveTimeConfig liveTimeConfig : configs) {
            long needTime = liveTimeConfig.getMinutes() * 60;
            // A threshold counts when it lies in the half-open window (time - interval, time]. For
            // example, with time 305 s and interval 10 s, the 5-minute entry (300 s) matches
            // because 295 < 300 <= 305.
            if (needTime > time - interval && needTime <= time) {
                Logger.log("COM-OnLineTimeHelper", "捕获配置数据与当前在线时长一致开始统计");
                AnalyticsProxy.reportLiveTimeLevel(liveTimeConfig.getIndex());
                reportedCount++;
                SharedPreferencesUtil.getInstance().setString("liveTimeUpedCount", String.valueOf(reportedCount));
                Logger.log("COM-OnLineTimeHelper", "总上报的数量：" + reportedCount + " 剩余报的数量：" + (configs.size() - reportedCount));
                break;
            }
        }
    }

    private void onTimeTick(Long seconds, int interval) {
        reportAppRun(interval);
        reportLiveTime(seconds, interval);
    }

    private void reportAppRun(int duration) {
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("_duration", duration);
        AnalyticsProxy.onEvent("app_run", map);
    }

    public void init(Context context) {
        String liveTimeUpedCount = SharedPreferencesUtil.getInstance().getString("liveTimeUpedCount", "0");
        reportedCount = Integer.parseInt(liveTimeUpedCount);
        Logger.log("COM-OnLineTimeHelper", "appRunLevel 已上传的数据条数:" + liveTimeUpedCount);
        SessionTracker.getInstance().registerTimeListener((seconds, interval) -> onTimeTick(seconds, interval));
    }
}
