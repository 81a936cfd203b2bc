/*
 * Wraps the zMaticoo rewarded video SDK, which addresses ads statically by placement id.
 * startRequestAd parses the ids and asks the init manager to initialize. On init success,
 * loadVideo registers the listener and starts the load. The listener turns SDK events into the
 * base class notifications. isLoaded, show and destroy all use mPid, so they depend on
 * startRequestAd having set it first.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.utils.LogUtil;
import com.maticoo.sdk.ad.video.RewardedVideoAd;
import com.maticoo.sdk.ad.video.RewardedVideoListener;
import com.zmaticoo.sdk.ads.rewardads.MaticooRewardInfo;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;
import config.AdPlatConfig;
import config.AdzConfig;
import ad.callback.VideoAdListener;

public class ZMaticooVideoAdapter extends AdapterBase2 {

    public static final int ADPLAT_ID = 258;
    private static final String TAG = "------ZMaticoo Video ";

    private String mPid;
    /**
     * Makes a show failure be reported once per load; loadVideo resets it.
     */
    private boolean isReportShowError = false;


    public ZMaticooVideoAdapter(Context ctx, AdPlatConfig adPlatConfig, AdzConfig adzConfig, VideoAdListener vlistener) {
        super(ctx, adPlatConfig, adzConfig, vlistener);
    }

    @Override
    public boolean isLoaded() {
        // Readiness is looked up by mPid, which is null until startRequestAd parses the ids.
        return RewardedVideoAd.isReady(mPid);
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private void loadVideo() {
        log("loadVideo ");
        // The listener is set before loadAd so the load callbacks reach this adapter.
        RewardedVideoAd.setAdListener(mPid, mRewardedVideoListener);
        RewardedVideoAd.loadAd(mPid);
        // Reset so a show failure after this new load is reported again.
        isReportShowError = false;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, since it can change after posting.
                if (isLoaded()) {
                    RewardedVideoAd.showAd(mPid);
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the SDK ad for this placement id.
        RewardedVideoAd.destroy(mPid);
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log("startRequestAd ");

        // Expects "appId,pid"; fewer than two entries fail the request.
        String[] strIds = adPlatConfig.adIdVals.split(",");
        if (strIds.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appId = strIds[0];
        mPid = strIds[1];

        // Loading starts only in the init success callback. The init failure callback reports the
        // request as failed.
        ZMaticooInitManager.getInstance().initSDK(
                ctx, appId, new AdsInitCallbacks.InitCallback2() {
                    @Override
                    public void onInitSucceed(Object o) {
                        loadVideo();
                    }

                    @Override
                    public void onInitFail(Object o) {
                        notifyRequestAdFail(-999, "init fail");
                    }
                });

        // True means only that init was started; the load outcome arrives through the init and
        // load callbacks.
        return true;
    }


    private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdStarted(MaticooIds maticooIds) {
            log("onRewardedVideoAdStarted ");
            notifyVideoStarted();
        }

        @Override
        public void onRewardedVideoAdShowed(MaticooIds maticooIds) {
            // Only logs; the start of playback is reported from onRewardedVideoAdStarted.
            log("onRewardedVideoAdShowed ");
        }

        @Override
        public void onRewardedVideoAdShowFailed(MaticooIds maticooIds, ComponentError componentError) {
            log("onRewardedVideoAdShowFailed ");

            if (isReportShowError) {
                return;//展示失败只回调一次
            }
            isReportShowError = true;

            // A null error is reported as -999 with an empty message.
            notifyShowAdError(componentError != null ? componentError.getErrorCode() : -999,
                    componentError != null ? componentError.getMessage() : "");
        }

        @Override
        public void onRewardedVideoAdClicked(MaticooIds maticooIds) {
            log("onRewardedVideoAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onRewardedVideoAdClosed(MaticooIds maticooIds) {
            log("onRewardedVideoAdClosed ");
            //延时150ms在主线程通知关闭
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyCloseVideoAd();
                }
            }, 150);

        }

        @Override
        public void onRewardedVideoAdRewarded(MaticooIds maticooIds, MaticooRewardInfo rewardInfo) {
            log("onRewardedVideoAdRewarded ");

            // The reward is reported with an empty string.
            notifyVideoRewarded("");
            //获得奖励即通知播放完成
            notifyVideoCompleted();
        }

        @Override
        public void onRewardedVideoAdCompleted(MaticooIds maticooIds) {
            // Only logs; completion is reported from the reward callback instead.
            log("onRewardedVideoAdCompleted ");
        }

        @Override
        public void onRewardedVideoAdLoadSuccess(MaticooIds maticooIds) {
            log("onRewardedVideoAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onRewardedVideoAdLoadFailed(MaticooIds maticooIds, ComponentError componentError) {
            String errorInfo = "";
            if (componentError != null) {
                errorInfo = "errcode: " + componentError.getErrorCode() + " errMsg: " + componentError.getMessage();
            }
            log("onRewardedVideoAdLoadFailed " + errorInfo);
            // Same fallback as a show failure when the error is null.
            notifyRequestAdFail(componentError != null ? componentError.getErrorCode() : -999,
                    componentError != null ? componentError.getMessage() : "");
        }
    };


    private void log(String str) {
        // The tag is prefixed with the configured platform id so each instance's logs can be told
        // apart.
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + str);
    }
}
