/*
 * Accepts an ad listener and drops it, so setListener has no effect.
 */
package ads.listener;

import com.adv.advanta.listener.AdVantaAdListener;

/**
 * 设置广告监听的入口，当前实现不执行任何操作。
 */
public final class AdListenerUtil {

    public static void setListener(AdVantaAdListener adVantaAdCallBack) {
        // 空实现：不保存、不使用 adVantaAdCallBack。
    }
}
