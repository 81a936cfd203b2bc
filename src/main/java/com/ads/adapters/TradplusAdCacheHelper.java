/*
 * Holds one TradPlus interstitial or rewarded ad while it loads, for the registry keyed by adsKey.
 * Each constructor posts a 50000 ms deadline on the main looper and then attaches its load
 * listener. A load before the deadline cancels the timer, stores the TPAdInfo and sets isLoadAds.
 * A load failure, a load with null info, or the deadline firing removes the entry from
 * TradplusAdsRegistry. Once the deadline has fired, later load callbacks are ignored.
 */
package com.ads.adapters;

import android.os.Handler;
import android.os.Looper;

import com.jh.utils.LogUtil;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

public class TradplusAdCacheHelper {
    private final  String TAG = "TradplusAds";
    /**
     * Milliseconds, so the deadline is 50 seconds after construction.
     */
    private final int DEADLINE_TIMEOUT = 50000;


    private Handler handler;
    private TPInterstitial tpInterstitial;
    private TPReward tpReward;
    private String adsKey = "";
    private boolean isLoadAds = false;
    /**
     * Defaults to the creation time in milliseconds, held as a double; callers can overwrite it
     * with the setter.
     */
    private double startRotaRequestTime = System.currentTimeMillis();
    /**
     * Set only by the deadline runnable and never cleared, so a helper that timed out stays inert.
     */
    private boolean isDeadLine;
    private TPAdInfo tpAdInfo;
    public double getStartRotaRequestTime() {
        return startRotaRequestTime;
    }
    public void setStartRotaRequestTime(double startRotaRequestTime) {
        this.startRotaRequestTime = startRotaRequestTime;
    }

    public TPInterstitial getTpInterstitial() {
        return tpInterstitial;
    }

    public TPReward getTpReward() {
        return tpReward;
    }

    /**
     * Field initializers, including the listeners and the deadline runnable, run before this body,
     * so both are non-null when they are posted and attached here.
     */
    public TradplusAdCacheHelper( String adsKey,TPInterstitial mTPInterstitial) {
        handler = new Handler(Looper.getMainLooper());
        log(" create timeOut MaxAds  adsKey " + adsKey);
        this.adsKey = adsKey;
        putDeadLineTimeOutRunnable();
        this.tpInterstitial = mTPInterstitial;
        tpInterstitial.setAdListener(intListener);
    }


    public TradplusAdCacheHelper( String adsKey, TPReward mTPReward) {
        handler = new Handler(Looper.getMainLooper());
        log(" create timeOut MaxAds  adsKey " + adsKey);
        this.adsKey = adsKey;
        putDeadLineTimeOutRunnable();
        this.tpReward = mTPReward;
        tpReward.setAdListener(videoListener);
    }

    private void log(String msg){
        LogUtil.LogDByDebug( TAG + msg);
    }

    /**
     * Only load success and failure change state; the other callbacks are left empty.
     */
    private InterstitialAdListener intListener = new InterstitialAdListener() {

        @Override
        public void onAdLoaded(TPAdInfo adInfo) {
            log("onAdLoaded intListener isDeadLine "+isDeadLine);
            if(isDeadLine){
                return;
            }
            onAdCache(adInfo);
        }

        @Override
        public void onAdFailed(TPAdError adError) {
            log("onAdLoadFailed intListener isDeadLine "+isDeadLine);
            if(isDeadLine){
                return;
            }
            onAdCacheFail();
        }

        @Override
        public void onAdImpression(TPAdInfo adInfo) {

        }

        @Override
        public void onAdClicked(TPAdInfo adInfo) {

        }

        @Override
        public void onAdClosed(TPAdInfo adInfo) {

        }

        @Override
        public void onAdVideoStart(TPAdInfo adInfo) {

        }

        @Override
        public void onAdVideoEnd(TPAdInfo adInfo) {

        }

        @Override
        public void onAdVideoError(TPAdInfo adInfo, TPAdError tpAdError) {

        }
    };


    /**
     * Same load handling as intListener, used for the rewarded ad; display and reward events are
     * not tracked here.
     */
    private RewardAdListener videoListener = new RewardAdListener() {

        @Override
        public void onAdLoaded(TPAdInfo adInfo) {
            log("onAdLoaded videoListener isDeadLine "+isDeadLine);
            if(isDeadLine){
                return;
            }
            onAdCache(adInfo);
        }

        @Override
        public void onAdFailed(TPAdError adError) {
            log("onAdLoadFailed videoListener isDeadLine "+isDeadLine);
            if(isDeadLine){
                return;
            }
            onAdCacheFail();
        }

        @Override
        public void onAdImpression(TPAdInfo adInfo) {

        }

        @Override
        public void onAdClicked(TPAdInfo adInfo) {

        }

        @Override
        public void onAdClosed(TPAdInfo adInfo) {

        }

        @Override
        public void onAdVideoStart(TPAdInfo adInfo) {

        }

        @Override
        public void onAdVideoEnd(TPAdInfo adInfo) {

        }

        @Override
        public void onAdVideoError(TPAdInfo adInfo, TPAdError tpAdError) {

        }

        @Override
        public void onAdReward(TPAdInfo adInfo) {

        }
    };




    /**
     * A null adInfo counts as a failed load and removes the registry entry, and isLoadAds stays
     * false.
     */
    private void onAdCache(TPAdInfo adInfo){
        log("onAdCache adInfo "+adInfo);
        removeDeadLineTimeOutRunnable();
        if(adInfo == null){
            removeCacheInstance();
        }else{
            tpAdInfo = adInfo;
            isLoadAds = true;
        }
    }

    /**
     * The timer is cancelled first so the deadline runnable cannot run again after the entry is
     * gone.
     */
    private void onAdCacheFail(){
        log("onAdCacheFail");
        removeDeadLineTimeOutRunnable();
        isLoadAds = false;
        removeCacheInstance();
    }

    private void putDeadLineTimeOutRunnable(){
        handler.postDelayed(deadLineTimeOutRunnable,DEADLINE_TIMEOUT);
    }

    /**
     * The entry for adsKey is removed from the shared registry, so this helper is no longer
     * reachable through it.
     */
    private void removeCacheInstance(){
        log("removeCacheInstance ");
        TradplusAdsRegistry.removeTradplusAds(adsKey);
    }

    private void removeDeadLineTimeOutRunnable(){
        log("removeDeadLineTimeOutRunnable");
        handler.removeCallbacks(deadLineTimeOutRunnable);
    }

    /**
     * Because the handler uses the main looper, this runs on the main thread.
     */
    private Runnable deadLineTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            log("deanLineTimeOutRunnable");
            isDeadLine = true;
            removeCacheInstance();
        }
    };

    protected TPAdInfo getAdInfo() {
        return tpAdInfo;
    }

    /**
     * True only after a successful load that came before the deadline.
     */
    protected boolean isLoadAds(){
        return isLoadAds;
    }


}
