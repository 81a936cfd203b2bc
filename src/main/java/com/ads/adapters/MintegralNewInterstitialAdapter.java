/*
 * Interstitial adapter for Mintegral's new-interstitial handler, registered under two platform
 * ids. startRequestAd takes the unit id from the third comma-separated value of adIdVals and
 * initialises the Mintegral SDK with the whole string. On success, loadVideo builds or reuses a
 * handler on the UI thread. A handler that is already ready reports success at once; otherwise
 * load() is called and the shared videoListener reports success, failure, show, click and close to
 * the base adapter. A show failure and onFinishClearCache both drop the handler, so the next
 * request builds a new one.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import config.AdzConfig;
import config.PlatConfig;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import ad.callback.AdLoadListener;

public class MintegralNewInterstitialAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_ID = 661;
    public static final int ADPLAT_ID2 = 804;
    /**
     * This is static, so it is shared by every instance, and log rewrites it on each call with the
     * calling instance's platId.
     */
    private static String TAG = "661------Mintegral New Inters ";

    /**
     * Stays null until the first loadVideo, and is set back to null after a show failure or cache
     * clear.
     */
    private MBNewInterstitialHandler interHandler =null;

    /**
     * The unit id of the current handler, used to decide whether the handler can be reused.
     */
    private String mPid;
    public MintegralNewInterstitialAdapter(Context context, PlatConfig platConfig, AdzConfig adzConfig, AdLoadListener adLoadListener) {
        super(context, platConfig, adzConfig, adLoadListener);
    }

    /**
     * Casts ctx to Activity, so the adapter must be built with an Activity context. The handler is
     * rebuilt when it is null or the unit id changed, with an empty string passed as the placement
     * id.
     */
    private void loadVideo(String pid){
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interHandler==null||!pid.equals(mPid)){
                    interHandler = new MBNewInterstitialHandler(ctx, "", pid);
                    interHandler.setInterstitialVideoListener(videoListener);
                }
                mPid=pid;
                // A handler that is already ready is reused without a new load, and success is
                // reported with its request id as the creative id.
                if (interHandler.isReady()){
                    log(" loadVideo isReady ");
                    String creativeId = interHandler.getRequestId();
                    log("creativeId:"+creativeId);
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                }else {
                    log("loadVideo noReady");
                    interHandler.load();
                }
            }
        });

    }


    private NewInterstitialListener videoListener = new NewInterstitialListener() {
        @Override
        public void onLoadCampaignSuccess(MBridgeIds mbridgeIds) {
            log("onLoadCampaignSuccess:" + mbridgeIds);
        }

        @Override
        public void onResourceLoadSuccess(MBridgeIds mbridgeIds) {
            log("onResourceLoadSuccess 请求成功" + mbridgeIds);
            // Success is reported only if the handler exists and is ready. Otherwise the callback
            // is turned into a failure with code -999.
            if (interHandler != null && interHandler.isReady()) {
                String creativeId = interHandler.getRequestId();
                String creativeIdWithUnitId  = interHandler.getCreativeIdWithUnitId();
                log("creativeId:"+creativeId);
                log(" creativeIdWithUnitId:"+creativeIdWithUnitId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
            }
        }

        @Override
        public void onResourceLoadFail(MBridgeIds mbridgeIds, String errorMsg) {
            log("id: " + mbridgeIds + "onResourceLoadFail 请求失败 errorCode :" + errorMsg);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds mbridgeIds) {
            log("id: " + mbridgeIds + " onAdShow 展示广告");
            notifyShowAd();
        }

        @Override
        public void onShowFail(MBridgeIds mbridgeIds, String errorMsg) {
            log("id: " + mbridgeIds + " onShowFail 展示失败" + errorMsg);
            // Dropping the handler forces loadVideo to build a fresh one next time. Reporting a
            // close as well ends the show flow for the caller.
            if (interHandler != null) {
                interHandler = null;
            }
            notifyShowAdError(-999, errorMsg);
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MBridgeIds mbridgeIds) {
            log( " onAdClicked 点击广告" + mbridgeIds);
            notifyClickAd();
        }

        @Override
        public void onAdClose(MBridgeIds mbridgeIds, RewardInfo rewardInfo) {
            log( " onAdClose 广播广告 " + mbridgeIds);
            notifyCloseAd();
        }

        // Only logs, because the close is already reported through onAdClose.
        @Override
        public void onAdCloseWithNIReward(MBridgeIds mbridgeIds, RewardInfo rewardInfo) {
            log( " ==onAdCloseWithNIReward==  MBridgeIds :"+mbridgeIds);
        }

        @Override
        public void onVideoComplete(MBridgeIds mbridgeIds) {
            log( " onVideoComplete 视频播放完成" + mbridgeIds);
        }
        @Override
        public void onEndcardShow(MBridgeIds mbridgeIds) {
            log( " ==onEndcardShow==" + mbridgeIds);
        }
    };

    private void log(String msg) {
        TAG=adPlatConfig.platId+"------Mintegral New Inters ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // Reports loaded only while a handler exists and says it is ready.
        return this.interHandler != null && this.interHandler.isReady();
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // Skips the show when the activity is finishing. Readiness is checked again on the UI
        // thread because the handler may be cleared before the runnable runs.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interHandler!=null&&interHandler.isReady()){
                        interHandler.show();
                    }
                }
            });
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // For example, "a,b,c" gives the unit id "c". Fewer than three values returns false with
        // no request made. A return of true only means the request started; the result arrives
        // through notifyRequestAdSuccess or notifyRequestAdFail.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 3)
            return false;
        String unitid= idVals[2];
        log(" unitid: "+unitid);
        if (TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing())
            return false;
        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object msg) {
                loadVideo(unitid);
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
        // Handles the timeout by calling the base adapter's finish().
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Detaching the listener before dropping the handler keeps late SDK callbacks from
        // reaching this adapter.
        if (interHandler!=null){
            interHandler.setInterstitialVideoListener(null);
            interHandler = null;
        }
    }
}
