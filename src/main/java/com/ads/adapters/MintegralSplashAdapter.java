/*
 * Runs a Mintegral hot-start splash ad won through server-side bidding. preLoadBid builds a
 * BidRequest from entries 0 and 2 of adIdVals plus the SDK buyer token, or only starts SDK init
 * and returns null; onBidResult keeps the winning payload and price. startRequestAd creates an
 * MBSplashHandler on the UI thread and preloads that payload, and loadListener reports success
 * only if the handler is ready for the same payload. startShowAd shows into a container added over
 * the activity content. On dismiss or show failure, closeSplash removes that container and
 * destroys the handler before close is notified.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.utils.CommonStringUtil;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;

import bid.BidRequest;
import bid.BidResult;
import config.AdBidConfig;
import config.AdSplashConfig;
import ad.callback.AdEventListener;

import java.util.Map;

public class MintegralSplashAdapter extends InterstitialAdapterBase {
    public static final int ADPLAT_S2S_ID = 789;//平台id


    private String mAppid;

    private String mUnitid;

    /**
     * Last winning bid; null until onBidResult, and receiveBidResult uses its win and loss URLs.
     */
    private BidResult resultBidder;
    /**
     * Bid payload token used for preload, readiness checks and show; each of these does nothing or
     * reports failure while it is empty.
     */
    private String mPayload;

    private MBSplashHandler mbSplashHandler;

    /**
     * Created anew on every show and removed again in closeSplash.
     */
    private RelativeLayout splashContainer;


    public MintegralSplashAdapter(ViewGroup parentView, Context ctx, AdSplashConfig adSplashConfig, AdBidConfig adBidConfig, AdEventListener adEventListener) {
        super(parentView, ctx, adSplashConfig, adBidConfig, adEventListener);
    }

    @Override
    public boolean isLoaded() {
        // False while the handler is null and while no payload has arrived.
        return mbSplashHandler != null && mbSplashHandler.isReady(mPayload);
    }


    @Override
    public void onBidResult(BidResult bidresult) {
        log(" onBidResult");
        this.resultBidder = bidresult;
        // The payload must be stored before startRequestAd runs, or no preload is issued.
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload "+ mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mbSplashHandler != null) {
            mbSplashHandler.setSplashLoadListener(null);
            mbSplashHandler.setSplashShowListener(null);
            mbSplashHandler.onDestroy();
            mbSplashHandler = null;
        }
    }

    @Override
    public void onPause() {
        if(mbSplashHandler != null){
            mbSplashHandler.onPause();
        }
    }

    @Override
    public void onResume() {
        if(mbSplashHandler != null){
            mbSplashHandler.onResume();
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String keys[] = adPlatConfig.adIdVals.split(",");
        // At least three comma-separated entries are required; entry 1 is not read here.
        if (keys.length < 3) {
            // 没有bidder的appid
            return null;
        }

        mAppid = keys[0];
        mUnitid = keys[2];

        if(TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // If the SDK is not yet initialized, this call only starts init with no callback and
        // returns null, so no bid is made this round.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        String buyerId = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerId);
        return new BidRequest().setAppId(mAppid).setPlacementId(mUnitid)
                .setPlatId(CommonStringUtil.valueToString(15))
                .setAdzTag(CommonStringUtil.valueToString(this.adPlatConfig.platId))
                .setInstl(0).setToken(buyerId).setSdkVer("MAL_17.1.61").setzKey(adzConfig.adzCode)
                .setAdzType(this.adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String lossReason, Map<String, Object> extra) {
        super.receiveBidResult(isWin, price, lossReason, extra);
        // Without a stored bid result there are no win or loss URLs to notify.
        if (this.resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, this.resultBidder.getNurl(), this.resultBidder.getLurl(), price, lossReason);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (this.ctx == null || ((Activity) this.ctx).isFinishing()) {
            return false;
        }

        ((Activity) this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler is built for every request, with an empty first id and mUnitid as
                // the unit.
                mbSplashHandler = new MBSplashHandler((Activity) ctx, "", mUnitid);
                //展示模式
                mbSplashHandler.setSupportZoomOut(false);
                //添加请求监听
                mbSplashHandler.setSplashLoadListener(loadListener);
                //添加展示监听
                mbSplashHandler.setSplashShowListener(showListener);


                // Without a payload, the handler is left set up with listeners but no preload is
                // started.
                if (TextUtils.isEmpty(mPayload) || mbSplashHandler == null) {
                    return;
                }

                mbSplashHandler.preLoadByToken(mPayload);

            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (this.ctx == null || ((Activity) this.ctx).isFinishing()) {
            return;
        }
        ((Activity) this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness and payload are checked again on the UI thread, since the handler may
                // have been destroyed after the call was posted.
                if (!isLoaded() || TextUtils.isEmpty(mPayload) || mbSplashHandler == null) {
                    return;
                }
                splashContainer = new RelativeLayout(ctx);
                // 添加热启动容器
                ViewGroup contentView = ((Activity) ctx).getWindow().getDecorView().findViewById(android.R.id.content);
                contentView.addView(splashContainer);
                mbSplashHandler.show(splashContainer, mPayload);
            }
        });
    }

    private void closeSplash(){ // 关闭热启动
        if (this.ctx == null || ((Activity) this.ctx).isFinishing()) {
            return ;
        }
        ((Activity) this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The container is detached only if it still has a parent, so repeated close calls
                // are harmless.
                if (splashContainer != null && splashContainer.getParent() != null) {
                    ((ViewGroup) splashContainer.getParent()).removeView(splashContainer);
                }

                if (mbSplashHandler != null) {
                    mbSplashHandler.setSplashLoadListener(null);
                    mbSplashHandler.setSplashShowListener(null);
                    mbSplashHandler.onDestroy();
                    mbSplashHandler = null;
                }
            }
        });
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral S2S HotSplash ";
        LogUtil.LogDByDebug(tag + msg);
    }


    MBSplashLoadListener loadListener = new MBSplashLoadListener() {

        @Override
        public void onLoadSuccessed(MBridgeIds ids, int reqType) {
            log("onLoadSuccessed 请求成功" + ids + " reqType " + reqType);
            // The SDK's success callback is trusted only when the handler is ready for the current
            // payload; otherwise it is reported as a failure with code -999.
            if (mbSplashHandler != null && !TextUtils.isEmpty(mPayload) && mbSplashHandler.isReady(mPayload)) {

                String requestId = mbSplashHandler.getRequestId();
                String creativeIdWithUnitId = mbSplashHandler.getCreativeIdWithUnitId();
                log("creativeId:" + requestId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId );
                // The handler's request id is stored as the creative id.
                setCreativeId(requestId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
            }
        }

        @Override
        public void onLoadFailed(MBridgeIds ids, String errorMsg, int reqType) {
            log("id: " + ids + "onResourceLoadFail 请求失败 :" + errorMsg + " reqType " + reqType);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void isSupportZoomOut(MBridgeIds ids, boolean isSwitchOpen) {
            //是否支持拉近拉远功能开关
            log("isSupportZoomOut " + isSwitchOpen);
        }
    };
    MBSplashShowListener showListener = new MBSplashShowListener() {

        @Override
        public void onShowSuccessed(MBridgeIds ids) {
            log("onShowSuccessed" );
            notifyShowAd();
        }

        @Override
        public void onShowFailed(MBridgeIds ids, String errorMsg) {
            log("onShowFailed" + errorMsg);
            // A show failure gets the same teardown and close notification as a dismiss, after the
            // error is reported.
            notifyShowAdError(-999, errorMsg);
            closeSplash();
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MBridgeIds ids) {
            log(" onAdClicked 点击广告" + ids);
            notifyClickAd();
        }

        @Override
        public void onDismiss(MBridgeIds ids, int status) {
            log(" onDismiss " + status);
            // The container and handler are torn down before close is notified.
            closeSplash();
            notifyCloseAd();
        }

        @Override
        public void onZoomOutPlayFinish(MBridgeIds ids) {
            //展示过程中动效播报结束
            log("onZoomOutPlayFinish " );
        }

        @Override
        public void onZoomOutPlayStart(MBridgeIds ids) {
            //展示过程中动效开始播放
            log("onZoomOutPlayStart " );
        }

        @Override
        public void onAdTick(MBridgeIds ids, long millisUntilFinished) {
            //倒计时回调
            log("onAdTick "  + millisUntilFinished );
        }
    };

}
