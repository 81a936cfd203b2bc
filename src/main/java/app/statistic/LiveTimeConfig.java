/*
 * Immutable pair: an online-time threshold in minutes and the level index that LiveTimeHelper
 * reports once that threshold is reached.
 */
package app.statistic;

//app在线时间配置
public class LiveTimeConfig {

    private final int minutes;
    private final int index;

    public LiveTimeConfig(int minutes, int index) {
        this.minutes = minutes;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getMinutes() {
        return minutes;
    }
}
