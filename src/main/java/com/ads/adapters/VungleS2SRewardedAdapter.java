/*
 * Runs a server-to-server bidding round for a Vungle rewarded video and plays the winning ad.
 * preLoadBid reads the app and placement ids, starts SDK initialization if needed, and sends the
 * SDK bidding token with an optional floor price. onBidResult stores the ad markup and reports the
 * price. startRequestAd then loads that markup into a new RewardedAd, and the listener turns SDK
 * load, play, click and reward events into the base class notifications. startShowAd plays the ad
 * on the UI thread once it can be played.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import bidding.BidRequest;
import bidding.BidResult;
import config.AdPlatConfig;
import config.AdzConfig;
import ad.callback.VideoAdListener;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonStringUtil;
import com.jh.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.Map;

public class VungleS2SRewardedAdapter extends AdapterBase2 {
    public static final int ADPLAT_S2S_ID = 790;
    private RewardedAd mRewardedAd;
    /**
     * Set by preLoadBid from the second id, so startRequestAd depends on preLoadBid having run
     * first.
     */
    private String placementId = null;
    private BidResult resultBidder;
    /**
     * Bid payload from onBidResult, handed to RewardedAd.load as the markup to render.
     */
    private String adMarkup;

    private RewardedAdListener mRewardedAdListener = new RewardedAdListener() {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
        }

        // A play failure reports the error and then closes the video, so the caller sees the ad
        // session end either way.
        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay ");
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
            notifyCloseVideoAd();
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyVideoStarted();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd ad) {

        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // The creative id is recorded before success is reported, so it is set when success
            // listeners run.
            String adId = baseAd != null ? baseAd.getCreativeId() : "";
            setCreativeId(adId);

            notifyRequestAdSuccess();
        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            // Completion is reported before the reward, so listeners see the video finish first.
            log("onAdRewarded ");
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onAdStart(@NonNull BaseAd ad) {

        }
    };

    public VungleS2SRewardedAdapter(Context context, AdPlatConfig adPlatConfig, AdzConfig adzConfig, VideoAdListener videoAdListener) {
        super(context, adPlatConfig, adzConfig, videoAdListener);

    }

    private void log(String msg) {
        String tag = (adPlatConfig.platId + "------Vungle S2S Video ");
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {
        // A created ad is not enough; canPlayAd must also be true.
        return mRewardedAd != null && mRewardedAd.canPlayAd();
    }


    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        adMarkup = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }


    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");

        // With adIdVals "APP,PLC", the app id is "APP" and placementId is "PLC"; fewer than two
        // entries means no bid.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return null;
        }
        placementId = ids[1];
        // The first call only starts initialization with the app id and returns null; bidding
        // happens on a later call once init completes.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, ids[0], null);
            log(" vungle s2s not init");
            return null;
        }


        // The token comes from the application context, not from ctx.
        String biddingToken = VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext());
        BidRequest bidRequest = new BidRequest().setAppId(ids[0]).setPlacementId(placementId)
                .setPlatId(CommonStringUtil.intToString(7)).setAdzTag(CommonStringUtil.intToString(adPlatConfig.platId)).setInstl(0)
                .setToken(biddingToken)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        String returnFloorPrice = adzConfig.customParams.get("s2s_return_floor_price");
        // The floor price is sent unless the custom param is exactly "0"; a missing param gives
        // null, which is not equal to "0", so the floor is still sent. The floor is the configured
        // ad price in USD.
        boolean isFloorPrice = !TextUtils.equals(returnFloorPrice, "0");
        if (isFloorPrice) {
            bidRequest.setS2s_return_floor_price(isFloorPrice);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }

        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean win, double price, String reason, Map<String, Object> map) {
        super.receiveBidResult(win, price, reason, map);

        // With no stored bid result there are no notice URLs, so only the base class is updated.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(win, resultBidder.getNurl(), resultBidder.getLurl(), price, reason);
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut ");
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // A new RewardedAd is built on each request, which replaces any earlier instance; the
        // method returns true at once and reports the outcome through mRewardedAdListener.
        AdConfig adConfig = new AdConfig();
        mRewardedAd = new RewardedAd(ctx, placementId, adConfig);
        mRewardedAd.setAdListener(mRewardedAdListener);
        //load ad
        mRewardedAd.load(adMarkup);
        return true;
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
                // Checked again on the UI thread because the ad state can change between posting
                // and running.
                if (isLoaded()) {
                    mRewardedAd.play(ctx);
                }
            }
        });
    }
}
