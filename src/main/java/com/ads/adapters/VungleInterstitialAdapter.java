/*
 * Interstitial adapter for the Vungle SDK. startRequestAd reads the app id and placement id as the
 * first two comma-separated values of adIdVals and initialises the SDK with the app id. On
 * success, loadAd creates a new InterstitialAd for the placement and starts loading. The listener
 * maps load, impression, click, end and failure events to the base adapter's notify methods, and a
 * play failure also reports a close. startShowAd plays only when isLoaded, which relies on
 * canPlayAd, holds on the UI thread.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import config.AdzConfig;
import config.PlatConfig;
import com.jh.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;
import ad.callback.AdLoadListener;

public class VungleInterstitialAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_ID = 111;

    /**
     * Replaced with a new object on every loadAd call.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set by startRequestAd before loadAd reads it inside the init callback.
     */
    private String placementId = null;

    public VungleInterstitialAdapter(Context context, PlatConfig platConfig, AdzConfig adzConfig, AdLoadListener loadListener) {
        super(context, platConfig, adzConfig, loadListener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Vungle Interstitial ";
        LogUtil.LogDByDebug(tag + msg);
    }



    @Override
    public boolean isLoaded() {
        // True only when an ad object exists and the SDK says it can be played.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isLoaded()) {
                        mInterstitialAd.play(ctx);
                    }
                }
            });
        }
    }

    private void loadAd(){
        AdConfig adConfig = new AdConfig();
        mInterstitialAd = new InterstitialAd(ctx, placementId, adConfig);
        // The listener is attached before load is called, so no load event can arrive unhandled.
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                log("onAdLoad ");
                String creativeId = baseAd != null ? baseAd.getCreativeId() : "";
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }
            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {
            }
            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log("onAdEnd ");
                notifyCloseAd();
            }
            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                log("onAdClicked ");
                notifyClickAd();
            }
            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToLoad " + vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
            }
            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToPlay " + vungleError.getErrorMessage());
                notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
                // A play failure also reports a close, so the caller's show flow still ends.
                notifyCloseAd();
            }
            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                log("onAdImpression ");
                // The show is reported on impression, not on onAdStart, which is left empty.
                notifyShowAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            }
        });
        mInterstitialAd.load(null);
    }
    @Override
    public boolean startRequestAd() {
        // For example, "app,placement" gives the app id "app" and the placement id "placement",
        // and any further values are ignored. Fewer than two values returns false.
        String[] adsIdArr = adPlatConfig.adIdVals.split(",");
        if (adsIdArr.length < 2)
            return false;
        String appId = adsIdArr[0];
        placementId = adsIdArr[1];
        log("广告开始 appId：" + appId+" placementId:"+placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }
        // ctx is cast to Activity, so the adapter must be built with an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return false;
        VungleSdkManager.getInstance().initSDK(ctx, appId, new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object msg) {
                loadAd();
            }

            @Override
            public void onInitFail(Object msg) {
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    @Override
    public void requestTimeOut() {
        // Only logs. The ad object is kept and may still finish loading.
        log(" requestTimeOut 超时");
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

    }

}
