/*
 * Loads an AdVanta interstitial and runs it through the interstitial adapter base as a hot-start
 * splash. startRequestAd clears the previous creative ids and checks the first configured id and
 * the Activity. It then initializes the SDK and loads into hotSplash, which is created once and
 * reused until onFinishClearCache destroys it. Results arrive through adListener, which turns SDK
 * load, show, click, close and playable events into the base class's notify calls. A caller
 * requests, checks isLoaded, then calls startShowAd, and releases with onFinishClearCache.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import ad.callback.AdEventListener;
import config.AdConfig3;
import config.AdzConfig;

import com.adv.advanta.ad.interstitial.AdVantaIntAd;
import com.adv.advanta.listener.AdVantaAdListener;
import com.jh.utils.LogUtil;

import java.util.HashMap;

public class AdVantaHotSplashAdapter extends InterstitialAdapterBase {

    public static final int ADPLAT_ID = 998;
    /**
     * Null until the first successful init and again after onFinishClearCache, so every method
     * that uses it checks for null first.
     */
    private AdVantaIntAd hotSplash;

    public AdVantaHotSplashAdapter(ViewGroup rootView, Context ctx,
                                   AdConfig3 adPlatConfig, AdzConfig adzConfig,
                                   AdEventListener listener) {
        super(rootView, ctx, adPlatConfig, adzConfig, listener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------AdVanta HotSplash " + msg);
    }

    @Override
    public boolean startRequestAd() {
        // Only index 0 is used. An adIdVals of "," splits to a zero-length array, while an empty
        // adIdVals gives one empty string, which the isEmpty check rejects.
        String adIds[] = adPlatConfig.adIdVals.split(",");
        log(" 广告开始 adIdVals " + adPlatConfig.adIdVals);
        // Ids from an earlier load are cleared so they are not reported against this request;
        // adListener fills them again.
        setCreativeId("");
        setAdvantaAdId("");
        setFailAdvantaCreativeId("");
        if (adIds.length < 1 || TextUtils.isEmpty(adIds[0])
                || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // The first configured id is used both to init the SDK and as the load id. Loading starts
        // only after init succeeds. An init failure fails the request.
        AdVantaSdkManager.getInstance().initSDK(ctx, adIds[0], new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object o) {
                log("");
                // An instance that survived an earlier request is reused and loaded again with the
                // same id.
                if (hotSplash == null) {
                    hotSplash = new AdVantaIntAd(ctx, adzConfig.adzCode,
                            adzConfig.adzType,
                            adListener);
                }
                hotSplash.load(adIds[0]);
            }

            @Override
            public void onInitFail(Object o) {
                // -999 is the generic failure code this adapter uses wherever the SDK supplies
                // none.
                notifyRequestAdFail(-999, "init fail");
            }
        });

        // True only means the request started; success or failure is reported later through
        // adListener.
        return true;
    }

    @Override
    public void startShowAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hotSplash != null) {
                    hotSplash.show((Activity) ctx);
                }
            }
        });
    }

    @Override
    public double getSDKPrice() {
        // The SDK price is preferred when positive; for example, a getAdPrice of 0 falls back to
        // the configured adPlatConfig.price.
        if (hotSplash != null && hotSplash.getAdPrice() > 0) {
            return hotSplash.getAdPrice();
        }
        return adPlatConfig.price;
    }

    @Override
    public boolean isLoaded() {
        if (hotSplash != null) {
            return hotSplash.isLoad();
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        if (hotSplash != null) {
            hotSplash.destroy();
            hotSplash = null;
        }
    }

    @Override
    public void requestTimeOut() {
        // Only logs; late SDK results are instead dropped by the isTimeOut checks in adListener.
        log(" requestTimeOut ");
    }

    /**
     * The listener is passed to hotSplash when it is built, so it serves every load of that
     * instance.
     */
    AdVantaAdListener adListener = new AdVantaAdListener() {

        @Override
        public void onAdLoadSuccess() {
            // Once the base class has marked the request timed out, a late success is ignored and
            // nothing is reported.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("请求成功  ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailure(String errorMsg) {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("请求失败 " + errorMsg);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onAdShow(boolean canOnlineInstall, String msg) {
            setCanOnlineInstall(canOnlineInstall);
            setShowErrorMsg(msg);
            notifyShowAd();
        }

        @Override
        public void onAdShowFailure(String msg) {
            notifyShowAdError(-999, msg);
        }

        @Override
        public void onAdClick() {
            notifyClickAd();
        }

        @Override
        public void onAdClose() {
            notifyCloseAd();
        }

        @Override
        public void onAdCompleted() {
            // Completion hands this listener to AdVantaUtils.AdListenerUtil; no notify call is
            // made here.
            AdVantaUtils.AdListenerUtil.setListener(this);
        }

        @Override
        public void onFailAdvantaCreativeId(String id) {
            setFailAdvantaCreativeId(id);
        }

        @Override
        public void onAdCreativeId(String creativeId, String advantaId) {
            setCreativeId(creativeId);
            setAdvantaAdId(advantaId);
        }

        @Override
        public void onPlayChallengeStarted() {
            log(" onPlayChallengeStarted ");
            adsOnNewPlayableFirstTouchEvent();
        }

        @Override
        public void onPlayEndCardShown(boolean success) {
            log(" onPlayEndCardShown ");
            HashMap<String, Object> reportDatas = new HashMap<>();
            // The end-card result is reported as a click that carries "win" or "lose" and the
            // playable flag.
            String levelComplete = "lose";
            if (success) {
                levelComplete = "win";
            }
            reportDatas.put("playable_level_complete", levelComplete);
            reportDatas.put("is_playable", 1);
            notifyClickAd(reportDatas);
        }

        @Override
        public void onAdPlay() {
            log(" onAdPlay ");
            HashMap<String, Object> reportDatas = new HashMap<>();
            // Playback start is also reported as a click, flagged playable but with no level
            // result.
            reportDatas.put("is_playable", 1);
            notifyClickAd(reportDatas);
        }
    };
}
