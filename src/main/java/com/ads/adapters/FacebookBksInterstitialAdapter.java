/*
 * Runs a server-side bid for a Facebook interstitial, then loads and shows the ad that won.
 * preLoadBid reads the placement id from the platform config, gets a buyer token from the shared
 * Facebook SDK manager and builds the BidRequest. onBidResult stores the bid payload, and
 * startRequestAd loads the ad with that payload. Load, click, error and dismiss events from the
 * shared listener are passed to the base class's notify methods. preLoadBid must run before
 * startRequestAd, because it sets the placement id that the load uses.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.common.common.utils.CommonStringUtil;
import com.jh.utils.LogUtil;
import bidding.BidRequest;
import bidding.BidResult;
import config.AdzConfig;
import config.PlatConfig;
import ad.callback.AdLoadListener;

import java.util.Map;

public class FacebookBksInterstitialAdapter extends BaseInterstitialAdapter {
    //平台id
    public final static int ADPLAT_BKS_ID = 737;
    /**
     * Created again on each startRequestAd; onFinishClearCache destroys it and sets it to null.
     */
    private InterstitialAd mFacebookInterstitialAd;
    private String mPlacementId;
    private BidResult resultBidder;
    /**
     * Starts empty and is replaced by the payload of the winning bid in onBidResult;
     * startRequestAd passes it to withBid.
     */
    private String bidPayLoad = "";

    /**
     * An ad counts as loaded only while the SDK reports it loaded and not yet invalidated, so a
     * cached ad that has expired reports false.
     */
    @Override
    public boolean isLoaded() {
        // 需要在此判断广告是否有效
        return mFacebookInterstitialAd != null && mFacebookInterstitialAd.isAdLoaded() && !mFacebookInterstitialAd.isAdInvalidated();
    }

    @Override
    public boolean startRequestAd() {
        //调用load方法
        log(" 广告开始");
        // Uses the mPlacementId that preLoadBid set; if preLoadBid returned early, the value is
        // still unset here.
        mFacebookInterstitialAd = new InterstitialAd(ctx, mPlacementId);
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = mFacebookInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).withBid(bidPayLoad).build();
        mFacebookInterstitialAd.loadAd(loadAdConfig);
        return true;
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        // Keeps the payload for the later load, then reports the bid price to the base class.
        bidPayLoad = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
    }

    @Override
    public void requestTimeOut() {
        log( "requestTimeOut");
    }

    /**
     * 执行插屏展示的方法，在这个方法中调用对应的展示方法
     */
    @Override
    public void startShowAd() {
        log("startShowAd");
        // The context is cast to Activity, so a finishing Activity skips the show entirely.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //调用展示方法
                if(mFacebookInterstitialAd != null){
                    mFacebookInterstitialAd.show();
                    // The show is reported right after show() is called, not from
                    // onLoggingImpression.
                    notifyShowAd();
                }

            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        //释放内存，不需要缓存数据
        if(mFacebookInterstitialAd != null){
            mFacebookInterstitialAd.destroy();
            mFacebookInterstitialAd = null;
        }
    }


    public FacebookBksInterstitialAdapter(Context ctx, PlatConfig adPlatConfig, AdzConfig adzConfig, AdLoadListener listener) {
        super(ctx, adPlatConfig, adzConfig, listener);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        if(ctx == null){
            return null;
        }
        // adIdVals is a comma-separated list; at least two entries are needed, although only the
        // first, the placement id, is read here.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if(ids.length < 2){
            return null;
        }

        //sdk初始化
        if (!FacebookSdkManager.getInstance().isInit()) {
            log(" sdk no Init");
            // Starts SDK init and gives up this bid; no request is built until isInit reports
            // true.
            FacebookSdkManager.getInstance().initSDK(ctx, "", null);
            return null;
        }
        mPlacementId = ids[0];
        // The app id is the placement id's text before its first underscore, e.g. "123_456" gives
        // "123".
        String appId = mPlacementId.split("_")[0];

        String buyerId = FacebookSdkManager.getInstance().getFaceBookToken(ctx);
        // Without a buyer token no bid is made.
        if (TextUtils.isEmpty(buyerId)) {
            return null;
        }
        String bidName = "facebook_" + adPlatConfig.platId;
        BidRequest bidRequest =
                new BidRequest().setBidName(bidName).setPlatId(CommonStringUtil.intToString(adPlatConfig.platId)).setAppId(appId)
                        .setPlacementId(mPlacementId).setToken(buyerId).setInstl(1)
                        .setAdzType(adzConfig.adzType).setImpressionId("FB Ad Impression");
        String s2s_return_floor_price = adzConfig.customParams.get("s2s_return_floor_price");
        // Floor-price data is sent for any value other than "0", including when the key is absent,
        // since TextUtils.equals(null, "0") is false.
        boolean isReturnFloorPrice = !TextUtils.equals(s2s_return_floor_price,"0");
        if (isReturnFloorPrice) {
            bidRequest.setBks_return_floor_price(isReturnFloorPrice);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setWfName("Facebook_"+adPlatConfig.platId);
        }
        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String prizeName, Map<String, Object> externInfo) {
        super.receiveBidResult(isWin, price, prizeName, externInfo);
    }
    /**
     * Maps Facebook callbacks to the base class: onAdLoaded to success, onError to failure with
     * the SDK code and message, click to click, and dismiss to close.
     */
    private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            log("onInterstitialDisplayed");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            log("onInterstitialDismissed");
            notifyCloseAd();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            log("onError:" + adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorCode(),adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            log("onAdLoaded");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdClicked(Ad ad) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            log("onLoggingImpression");
        }


    };

    private void log(String msg) {
        String tag = this.adPlatConfig.platId + "------Facebook BKS Interstitial ";
        LogUtil.LogDByDebug(tag + msg);
    }
}
