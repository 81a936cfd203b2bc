/*
 * Provides set, set-with-flag and clear entry points for a play ads listener, and none of them
 * keeps or uses its arguments.
 */
package ads.listener;

import com.adv.advanta.listener.AdVantaPlayAdsListener;

/**
 * play ads 监听入口工具类，当前实现不执行任何操作。
 */
public final class PlayAdsListenerUtil {

    public static void setPlayAdsListener(AdVantaPlayAdsListener adVantaAdCallBack) {
        // 空实现。
    }

    public static void setPlayAdsListenerWithFlag(AdVantaPlayAdsListener adVantaAdCallBack, boolean useFlag) {
        // 空实现。
    }

    public static void clearPlayAdsListener(AdVantaPlayAdsListener adVantaAdCallBack) {
        // 空实现。
    }
}
