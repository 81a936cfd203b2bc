/*
 * Shared singleton that supplies the fixed table of online-time thresholds, which LiveTimeHelper
 * scans on each session tick.
 */
package app.statistic;

import java.util.ArrayList;

//app在线时间配置
public class LiveTimeConfigs {
    private static final LiveTimeConfigs INSTANCE = new LiveTimeConfigs();
    /**
     * Built on first request and then returned as this same mutable list, so any change a caller
     * makes is seen by every later caller.
     */
    private ArrayList<LiveTimeConfig> configs;

    public static LiveTimeConfigs getInstance() {
        return INSTANCE;
    }

    public ArrayList<LiveTimeConfig> getConfigs() {
        if (configs != null) return configs;
        // Holds thirty entries in ascending order of minutes, with indexes rising from 1 to 30.
        // They span 1 minute to 30000 minutes (500 hours). LiveTimeHelper reports only the first
        // entry that falls inside one tick window, so list order decides which entry is reported
        // when two thresholds land in the same tick.
        configs = new ArrayList<>(30);
        /*
         app在线时间配置
         */
        configs.add(new LiveTimeConfig(1, 1));
        configs.add(new LiveTimeConfig(5, 2));
        configs.add(new LiveTimeConfig(10, 3));
        configs.add(new LiveTimeConfig(15, 4));
        configs.add(new LiveTimeConfig(20, 5));
        configs.add(new LiveTimeConfig(30, 6));
        configs.add(new LiveTimeConfig(40, 7));
        configs.add(new LiveTimeConfig(60, 8));
        configs.add(new LiveTimeConfig(120, 9));
        configs.add(new LiveTimeConfig(300, 10));
        configs.add(new LiveTimeConfig(600, 11));
        configs.add(new LiveTimeConfig(900, 12));
        configs.add(new LiveTimeConfig(1200, 13));
        configs.add(new LiveTimeConfig(1500, 14));
        configs.add(new LiveTimeConfig(1800, 15));
        configs.add(new LiveTimeConfig(2400, 16));
        configs.add(new LiveTimeConfig(3000, 17));
        configs.add(new LiveTimeConfig(3600, 18));
        configs.add(new LiveTimeConfig(4200, 19));
        configs.add(new LiveTimeConfig(5400, 20));
        configs.add(new LiveTimeConfig(6600, 21));
        configs.add(new LiveTimeConfig(7800, 22));
        configs.add(new LiveTimeConfig(9000, 23));
        configs.add(new LiveTimeConfig(12000, 24));
        configs.add(new LiveTimeConfig(15000, 25));
        configs.add(new LiveTimeConfig(18000, 26));
        configs.add(new LiveTimeConfig(21000, 27));
        configs.add(new LiveTimeConfig(24000, 28));
        configs.add(new LiveTimeConfig(27000, 29));
        configs.add(new LiveTimeConfig(30000, 30));
        return configs;
    }
}
