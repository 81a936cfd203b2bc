/*
 * Keeps TradplusAdCacheHelper objects in one process-wide map, so any code can store, look up and
 * remove them by string key.
 */
package com.ads.adapters;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class TradplusAdsRegistry {

    /**
     * ConcurrentHashMap rejects null keys and values, so each method first drops null or empty
     * keys and null helpers.
     */
    private static final ConcurrentHashMap<String, TradplusAdCacheHelper> tpAdsConcurrentHashMap = new ConcurrentHashMap();

    public static TradplusAdCacheHelper getTradplusAds(String key) {
        if (TextUtils.isEmpty(key)) return null;
        return tpAdsConcurrentHashMap.get(key);
    }

    public static void putTradplusAds(String key, TradplusAdCacheHelper adHelper) {
        if (TextUtils.isEmpty(key) || adHelper == null) return;
        tpAdsConcurrentHashMap.put(key, adHelper);
    }

    public static void removeTradplusAds(String key) {
        if (TextUtils.isEmpty(key)) return;
        tpAdsConcurrentHashMap.remove(key);
    }
}
