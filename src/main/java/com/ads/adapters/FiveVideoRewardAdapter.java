/*
 * Loads and shows a Five SDK rewarded video for one ad slot and passes its events on to the shared
 * adapter notifications. startRequestAd parses the app id and slot id and starts SDK
 * initialisation. On success, loadVideo builds a FiveAdVideoReward and loads it asynchronously. A
 * successful load sets mSuccessLoaded and attaches the playback listener. startShowAd later plays
 * the ad on the UI thread only if isLoaded holds, and onFinishClearCache drops both the ad object
 * and the loaded flag.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdVideoRewardEventListener;
import com.jh.utils.LogUtil;

import ad.callback.VideoAdListener;
import config.AdBidConfig;
import config.AdPlatConfig;

public class FiveVideoRewardAdapter extends AdapterBase2 {

    public static final int ADPLAT_ID = 141;
    private static final String TAG = "------Line Video ";
    private String mPid;
    /**
     * Set true only by a successful load callback, and reset before each request and on cache
     * clearing; isLoaded needs it together with a non-null rewardVideo.
     */
    private boolean mSuccessLoaded;
    FiveAdVideoReward rewardVideo;

    public FiveVideoRewardAdapter(Context context, AdPlatConfig adPlatConfig, AdBidConfig adzConfig, VideoAdListener videoAdListener) {
        super(context, adPlatConfig, adzConfig, videoAdListener);
    }

    /**
     * Attached to the ad only after a successful load, so these callbacks only come from an ad
     * that was reported as ready.
     */
    private FiveAdVideoRewardEventListener videoRewardEventListener = new  FiveAdVideoRewardEventListener() {

        @Override
        public void onClick(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onClick(fiveAdVideoReward);
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onFullScreenClose(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onFullScreenClose(fiveAdVideoReward);
            log("onFullScreenClose");
            notifyCloseVideoAd();
        }

        @Override
        public void onFullScreenOpen(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onFullScreenOpen(fiveAdVideoReward);
        }

        @Override
        public void onImpression(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onImpression(fiveAdVideoReward);
            log("onImpression");
            notifyVideoStarted();
        }

        @Override
        public void onPause(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onPause(fiveAdVideoReward);
            log("onPause");
        }

        @Override
        public void onPlay(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onPlay(fiveAdVideoReward);
            log("onPlay");
        }

        @Override
        public void onReward(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            // Completion is notified before the reward, and the reward value passed on is an empty
            // string.
            log("onReward");
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onViewError(@NonNull FiveAdVideoReward fiveAdVideoReward, @NonNull FiveAdErrorCode fiveAdErrorCode) {
            log("onViewError");
            // Passes the SDK error code and text on as a show error, then also notifies a close,
            // just as onFullScreenClose does.
            notifyShowAdError(fiveAdErrorCode.value, fiveAdErrorCode.toString());
            notifyCloseVideoAd();
        }

        @Override
        public void onViewThrough(FiveAdVideoReward fiveAdVideoReward) {
            FiveAdVideoRewardEventListener.super.onViewThrough(fiveAdVideoReward);
        }
    };

    @Override
    public boolean isLoaded() {
        // True only when an ad object exists and its last load succeeded, so an ad that was
        // created but is still loading gives false.
        return rewardVideo != null && mSuccessLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        mSuccessLoaded = false;
        rewardVideo = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // The context is cast to Activity here, in loadVideo and in startShowAd, so this adapter
        // needs an Activity context; if that activity is finishing, the request ends with false.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log(" 广告开始");
        // adIdVals is read as "appid,pid". For example, "A1,P9" gives appid A1 and mPid P9, while
        // "A1," splits to one part and fails the length check, and ",P9" fails the empty check.
        String[] idStr = adPlatConfig.adIdVals.split(",");
        if (idStr.length < 2) {
            log("参数配置错误");
            return false;
        }
        String appid = idStr[0];
        mPid = idStr[1];
        log("appid : " + appid);
        log(" pid : " + mPid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(mPid)) {
            log("参数配置错误");
            return false;
        }
        // Cleared before the asynchronous init, so isLoaded stays false until the new load
        // succeeds, even if an older rewardVideo is still set.
        mSuccessLoaded = false;
        // Returning true only means the request has started; the result arrives later from the
        // init or load callbacks, and an init failure is reported with -999 and no load is tried.
        FiveAdSdkManager.getInstance().initSDK(ctx, appid, new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object object) {
                loadVideo();
            }

            @Override
            public void onInitFail(Object object) {
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    private void loadVideo() {
        log("loadVideo");
        // Each call replaces rewardVideo with a fresh ad for mPid, so isLoaded and startShowAd
        // only ever see the newest instance.
        rewardVideo = new FiveAdVideoReward((Activity) ctx, mPid);
        rewardVideo.setLoadListener(new FiveAdLoadListener() {
            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface fiveAdInterface) {
                // Results that arrive after a timeout or after the activity has started finishing
                // are dropped with no notification, and mSuccessLoaded is left as it was.
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSuccessLoaded = true;
                log("onFiveAdLoad");
                // The event listener is set before success is notified, so a show started from the
                // success notification already has its events wired.
                rewardVideo.setEventListener(videoRewardEventListener);
                notifyRequestAdSuccess();
            }

            @Override
            public void onFiveAdLoadError(@NonNull FiveAdInterface fiveAdInterface, @NonNull FiveAdErrorCode fiveAdErrorCode) {
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSuccessLoaded = false;
                log("onFiveAdLoadError: " + fiveAdErrorCode);
                notifyRequestAdFail(fiveAdErrorCode.value, fiveAdErrorCode.toString());
            }
        });
        rewardVideo.loadAdAsync();
    }


    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, so if the cache was cleared between the call and
                // this run, the show is skipped.
                if (isLoaded()) {
                    rewardVideo.showAd();
                }
            }
        });
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
