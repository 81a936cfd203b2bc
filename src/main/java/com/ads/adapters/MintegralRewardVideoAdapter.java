/*
 * Loads and plays a Mintegral rewarded video and forwards the SDK's events to the base adapter's
 * notify methods. startRequestAd takes the unit id from the third comma-separated config value and
 * asks MintegralSdkManager to initialise the SDK. On success, loadVideo runs on the UI thread,
 * reuses or creates the MBRewardVideoHandler and either reports a cached ad at once or starts a
 * load whose result arrives through rewardVideoListener. startShowAd plays only when the handler
 * reports ready, and onFinishClearCache drops the handler so the next load builds a new one.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtil;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import config.AdPlatConfig;
import config.AdzConfig;
import ad.callback.VideoAdListener;

public class MintegralRewardVideoAdapter extends AdapterBase2 {
    /**
     * Shared by load, show and isLoaded; null before the first load and after clearing.
     */
    private MBRewardVideoHandler mMTGRewardVideoHandler = null;
    public final static int ADPLAT_ID = 661;
    /**
     * Static, so all instances share it; log rewrites it with the current platform id before each
     * message.
     */
    private static String TAG = "661------Mintegral Video ";
    /**
     * Unit id the current handler was built for; a different unit id forces a new handler.
     */
    private String mPid;
    /**
     * 构造方法，初始化参数
     *
     * @param context:           上下文，用以初始化第三方sdk
     * @param adzConfig：广告配置
     * @param adPlatConfig：平台配置
     * @param listener：接口广告类开始/关闭/失败/点击 事件监听
     */
    public MintegralRewardVideoAdapter(Context context, AdzConfig adzConfig, AdPlatConfig adPlatConfig, VideoAdListener listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    private void loadVideo(final String unitId) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {

                if (mMTGRewardVideoHandler == null || !unitId.equals(mPid)) {
                    mMTGRewardVideoHandler = new MBRewardVideoHandler(ctx, "", unitId);
                    mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                }
                mPid = unitId;
                // A handler that still holds an unplayed ad reports success at once without
                // loading again, using the request id as the creative id.
                if (mMTGRewardVideoHandler.isReady()) {
                    log("广告已经缓存，可以直接播放");
                    String requestId = mMTGRewardVideoHandler.getRequestId();
                    String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                    log("creativeId:" + requestId);
                    log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                    setCreativeId(requestId);
                    notifyRequestAdSuccess();
                } else {
                    log("广告已经没有缓存，重新load");
                    // The load result arrives later in onVideoLoadSuccess or onVideoLoadFail.
                    mMTGRewardVideoHandler.load();
                }
            }
        });

    }

    /**
     * 是否已经有广告缓存
     *
     * @return true:有 false：没有
     */
    @Override
    public boolean isLoaded() {
        return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady();
    }

    /**
     * 释放视频广告handler
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        if (mMTGRewardVideoHandler != null) {
            // The listener is detached before the handler is dropped, so late callbacks from the
            // old handler no longer reach this adapter.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    /**
     * 用户可控制开始发起请求
     *
     * @return false:参数错误或无法发起请求
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        // At least three comma-separated values are required: for "a,b,c" the unit id is "c",
        // while the whole string goes to the init manager.
        if (adIdVals.length < 3) {
            return false;
        }
        final String unitId = adIdVals[2];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(unitId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Loading starts only from the init success callback; an init failure is reported as a
        // request failure with code -999.
        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object data) {
                loadVideo(unitId);
            }

            @Override
            public void onInitFail(Object data) {
                notifyRequestAdFail(-999, "init fail");
            }
        });

        // true means only that initialisation and loading were started.
        return true;

    }

    /**
     * 展示广告
     */
    @Override
    public void startShowAd() {

        log(" startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                public void run() {
                    // If no ad is ready, the show request is skipped without any report.
                    if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                        mMTGRewardVideoHandler.show();
                    }
                }
            });
        }
    }

    private void log(String msg) {

        TAG = adPlatConfig.platId + "------Mintegral Video ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    /**
     * 请求超时
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
    /**
     * mintegral视频广告监听事件
     */
    RewardVideoListener rewardVideoListener = new RewardVideoListener() {


        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            log("onLoadSuccess");
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            log("onVideoLoadSuccess:" + ids.getUnitId());
            // A load-success callback alone is not trusted: the handler must also be ready,
            // otherwise the request is reported as failed.
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                String requestId = mMTGRewardVideoHandler.getRequestId();
                String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                log("creativeId:" + requestId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(requestId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();

        }

        @Override
        public void onShowFail(MBridgeIds ids, String errorMsg) {
            log("onShowFail");
            // A show failure is reported as an error and then as a close, so the caller's show
            // flow ends either way.
            notifyShowAdError(-999, errorMsg);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log("onVideoComplete");
            // Completing the video also grants the reward, with an empty string as reward data;
            // onAdClose does not inspect RewardInfo.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log("onEndcardShow");

        }
    };
}
