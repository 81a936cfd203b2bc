/*
 * Loads and shows Mintegral interstitial videos. startRequestAd takes the third comma-separated id
 * as the unit, initialises the SDK and then calls load on the UI thread. load either reports an
 * already-ready handler at once or starts a load that ends in onVideoLoadSuccess or
 * onVideoLoadFail. startShowAd shows a ready handler on the UI thread, and the listener maps SDK
 * events to notify calls. canReportVideoComplete ties completion and reward reports to a show that
 * actually started.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtil;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import q1.AdPlatConfig;
import q1.AdzConfig;
import ad.callback.VideoAdListener;

/**
 * 加载mintegral 插屏视频广告
 */
public class MintegralInterstitialVideoAdapter extends AdapterBase2 {
    //平台id
    public static final int ADPLAT_ID = 241;
    /**
     * Reused across requests for the same unit id; replaced when the id changes and dropped by
     * onFinishClearCache.
     */
    private MBInterstitialVideoHandler videoHandler = null;
    private String mPid;
    /**
     * volatile because it is written in UI-thread runnables and in SDK callbacks and read when the
     * ad closes.
     */
    private volatile boolean canReportVideoComplete = false;

    public MintegralInterstitialVideoAdapter(Context ctx, AdPlatConfig platConfig,
                                             AdzConfig adzConfig, VideoAdListener adListener) {
        super(ctx, platConfig, adzConfig, adListener);
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before showing, so a close without a preceding onAdShow reports no
                // completion; if the handler is not ready, nothing is shown and no callback
                // follows.
                canReportVideoComplete = false;
                if (videoHandler != null && videoHandler.isReady()) {
                    videoHandler.show();
                }
            }
        });

    }

    private static String TAG = "------Mintegral Inters To Video ";

    /**
     * 广告请求状态回调
     */
    private InterstitialVideoListener interstitialVideoListener = new InterstitialVideoListener() {

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose:" + rewardInfo.isCompleteView());
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdCloseWithIVReward" + "  b :" + rewardInfo.isCompleteView() + " i : " + mBridgeIds.getUnitId());
        }

        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess:" + mBridgeIds.getUnitId());
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // Success also needs the handler to be ready; the request id is stored as the creative
            // id before success is reported.
            if (videoHandler != null && videoHandler.isReady()) {
                String requestId = videoHandler.getRequestId();
                log("creativeId:" + requestId);
                setCreativeId(requestId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail:" + errorMsg);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail:" + errorMsg);
            canReportVideoComplete = false;
            notifyShowAdError(-999, errorMsg);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked: " + mBridgeIds.getUnitId());
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete: " + mBridgeIds.getUnitId());
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow:" + mBridgeIds.getUnitId());
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            canReportVideoComplete = true;
            notifyVideoStarted();
        }
    };

    /**
     * 加载广告
     */
    private void load(final String unitId) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler is made when none exists or the unit id differs from the previous
                // mPid, so mPid must be updated only after this comparison.
                if (videoHandler == null || !unitId.equals(mPid)) {
                    videoHandler = new MBInterstitialVideoHandler(ctx, "", unitId);
                    videoHandler.setInterstitialVideoListener(interstitialVideoListener);
                }
                mPid = unitId;
                // A handler still ready from an earlier load is reported at once, without loading
                // again.
                if (videoHandler.isReady()) {
                    log("load isReady ");
                    String requestId = videoHandler.getRequestId();
                    log("creativeId:" + requestId);
                    setCreativeId(requestId);
                    notifyRequestAdSuccess();
                } else {
                    log("load noReady");
                    videoHandler.load();
                }
            }
        });

    }

    @Override
    public boolean isLoaded() {
        // Reads readiness live from the handler, so it turns false after the ad is shown or the
        // cache is cleared.
        return videoHandler != null && videoHandler.isReady();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Needs at least three entries, e.g. "a,b,c" gives unit "c"; the whole adIdVals string is
        // still passed to the SDK init.
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 3) {
            return false;
        }
        final String unitid = splits[2];
        log(" unitid: " + unitid);

        if (TextUtils.isEmpty(unitid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object s) {
                load(unitid);
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (videoHandler != null) {
            // Detaching the listener stops the old handler from reporting; the next load creates a
            // new handler because videoHandler is null.
            videoHandler.setInterstitialVideoListener(null);
            videoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(this.adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onPause() {
        //暂不处理
    }

    @Override
    public void onResume() {
        //暂不处理
    }
}
