/*
 * Runs a Unity Ads rewarded video. startRequestAd reads the game and placement ids, starts the SDK
 * through UnityAdsInitManager, and loads the placement only in the start-up success callback.
 * adLoaded is the only readiness state: the load callback sets it, and a new load, a timeout, a
 * show or a cache clear while the Activity is alive resets it. The show listener turns a completed
 * view into completion and reward notices and always reports a close.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;
import com.jh.utils.LogUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import ad.callback.VideoAdListener;
import config.AdBidConfig;
import config.AdPlatConfig;

public class UnityAdsVideoAdapter extends AdapterBase2 {
    /**
     * isLoaded returns this flag directly; the SDK is not queried.
     */
    private boolean adLoaded = false;
    public static final int ADPLAT_ID = 642;
    /**
     * Second entry of adIdVals, kept so startShowAd can show the same placement.
     */
    private String placementId = null;

    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {

        @Override
        public void onUnityAdsFailedToLoad(String id, UnityAds.UnityAdsLoadError error, String message) {
            log("onUnityAdsFailedToLoad 广告 error :" + error.name());
            // The error's enum ordinal serves as the failure code.
            notifyRequestAdFail(error.ordinal(), message);
        }

        @Override
        public void onUnityAdsAdLoaded(String id) {
            log("onUnityAdsAdLoaded s " + id);
            // Reports success once per load even if the SDK reports loaded again; onInitSucceed
            // resets the flag before each load.
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }
    };

    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {

        @Override
        public void onUnityAdsShowFailure(String id, UnityAds.UnityAdsShowError error, String message) {
            log("onUnityAdsShowFailure error: " + message);
            notifyShowAdError(error.ordinal(), message);
            // A show failure also reports a close, so callers waiting for the close still get it.
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowStart(String id) {
            log("onUnityAdsShowStart:" + id);
            notifyVideoStarted();
        }

        @Override
        public void onUnityAdsShowClick(String id) {
            log("onUnityAdsShowClick:" + id);
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String id, UnityAds.UnityAdsShowCompletionState state) {
            log("onUnityAdsShowComplete 广告关闭:" + id);
            // Only the COMPLETED state earns completion and reward; any other state just closes.
            if (UnityAds.UnityAdsShowCompletionState.COMPLETED.equals(state)) {
                log("video complete");
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }
    };

    public UnityAdsVideoAdapter(Context context, AdPlatConfig platConfig, AdBidConfig adConfig, VideoAdListener listener) {
        super(context, platConfig, adConfig, listener);

    }

    @Override
    public void onFinishClearCache() {
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            adLoaded = false;
        }
    }


    @Override
    public boolean startRequestAd() {


        // adIdVals holds "gameId,placementId"; fewer than two parts returns false without starting
        // the SDK.
        String[] splitArr = adPlatConfig.adIdVals.split(",");
        if (splitArr.length < 2) {
            return false;
        }
        String gameId = splitArr[0];
        placementId = splitArr[1];
        UnityAdsInitManager.getInstance().initSDK(ctx, gameId, new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object data) {
                log("广告正在请求 placementId:" + placementId);
                // Clearing the flag here lets the load callback report success for this new load.
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);
            }

            @Override
            public void onInitFail(Object data) {
                notifyRequestAdFail(-999, "init fail");
            }
        });

        return true;
    }


    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        // Marks the ad unavailable before finish so a late load does not leave it counted as
        // ready.
        adLoaded = false;
        finish();
    }


    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                log("startShowAd:" + placementId);
                UnityAds.show((Activity) ctx, placementId, mUnityShowListener);
            }
        });
        // Cleared on the calling thread right after the show is queued, so isLoaded is false
        // before the show has even run.
        adLoaded = false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public int getShowOutTime() {
        if (!SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false)) {
            log("getShowOutTime unity set 60 s");
            return 60 * 1000;
        }
        return super.getShowOutTime();
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded" + adLoaded);
        return adLoaded;
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Unity Video ";
        LogUtil.LogDByDebug(tag + msg);
    }

}
