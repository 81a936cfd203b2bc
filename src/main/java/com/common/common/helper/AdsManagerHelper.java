/*
 * Process-wide holder for the interstitial interval, created lazily with double-checked locking.
 */
package com.common.common.helper;

import com.common.common.utils.Logger;

/**
 * 广告管理的插屏间隔（秒）：两次插屏之间至少相隔的时间。
 */
public class AdsManagerHelper {
    private static volatile AdsManagerHelper instance;
    /**
     * Volatile so a value set on one thread is seen on others. It is 0 until setAdsIntInterval is
     * called and takes any value, negatives included.
     */
    private volatile int interstitialInterval;

    private AdsManagerHelper() {
    }

    public static AdsManagerHelper getInstance() {
        if (instance == null) {
            synchronized (AdsManagerHelper.class) {
                if (instance == null) {
                    instance = new AdsManagerHelper();
                }
            }
        }
        return instance;
    }

    public void setAdsIntInterval(int seconds) {
        Logger.log("COM-AdsManagerHelper", "setAdsIntInterval: " + seconds);
        interstitialInterval = seconds;
    }

    public int getInterstitialInterval() {
        return interstitialInterval;
    }
}
