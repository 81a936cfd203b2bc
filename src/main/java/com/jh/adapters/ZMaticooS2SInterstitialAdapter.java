/*
 * Runs a server-to-server bidding interstitial through the Maticoo SDK. preLoadBid builds a bid
 * request from the configured app id and placement, first starting SDK init and bailing out if the
 * SDK is not yet initialised. onBidResult stores the result and its bid id, and startRequestAd
 * loads only once that id exists, passing it to InterstitialAd.loadAd. One shared listener maps
 * SDK load, display, click and close callbacks onto the base class, and receiveBidResult forwards
 * the stored win and loss notice URLs. All SDK calls key on placementId, which is set only by a
 * preLoadBid that got past the init check.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import ad.callback.AdLoadListener;
import com.jh.utils.LogUtil;
import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;
import com.maticoo.sdk.core.MaticooAds;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;
import bidding.BidRequest;
import bidding.BidResult;
import config.AdzConfig;
import config.PlatConfig;

import java.util.Map;

public class ZMaticooS2SInterstitialAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_S2S_ID = 256;
    private static final String TAG = "------ZMaticoo S2S Interstitial ";
    /**
     * Empty until preLoadBid passes the init check; isLoaded, show and destroy all use it.
     */
    private String placementId = "";
    /**
     * Bid id from onBidResult; while it is null or empty startRequestAd refuses to load.
     */
    private String requestId;

    /**
     * Never reset in this class, so only the first display failure of an adapter instance is
     * notified.
     */
    private boolean isReportShowError = false;
    private BidResult resultBidder;

    public ZMaticooS2SInterstitialAdapter(Context ctx, PlatConfig platConfig, AdzConfig adzConfig, AdLoadListener adListener) {
        super(ctx, platConfig, adzConfig, adListener);
    }

    private void loadInter() {
        // The listener is registered before each load so this placement's callbacks reach this
        // adapter.
        InterstitialAd.setAdListener(placementId, mInterstitialAdListener);
        InterstitialAd.loadAd(placementId, requestId);
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoadSuccess(MaticooIds ids) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(MaticooIds ids, ComponentError error) {
            String msg = "";
            if (error != null) {
                msg = "errcode: " + error.getErrorCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + msg);
            // A null error is reported as code -999 with an empty message.
            notifyRequestAdFail(error != null ? error.getErrorCode() : -999, error != null ? error.getMessage() : "");
        }

        @Override
        public void onAdDisplayed(MaticooIds ids) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(MaticooIds ids, ComponentError error) {

            String msg = "";
            if (error != null) {
                msg = "errcode: " + error.getErrorCode() + " errMsg: " + error.getMessage();
            }
            log("onAdDisplayFailed " + msg);

            if (isReportShowError) {
                return;
            }
            isReportShowError = true;

            notifyShowAdError(error != null ? error.getErrorCode() : -999, error != null ? error.getMessage() : "");
            // A display failure is followed by a close notification.
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaticooIds ids) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(MaticooIds ids) {
            log("onAdClosed ");
            notifyCloseAd();
        }
    };

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return null;
        }

        String appId = ids[0];
        // Without a finished init, init is started with no callback and no bid is made this round;
        // a later call after init can bid.
        if (!ZMaticooInitManager.getInstance().isInit()) {
            ZMaticooInitManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }

        placementId = ids[1];
        long timestamp = System.currentTimeMillis();
        String token = MaticooAds.getBiddingToken(placementId, timestamp);
        // The platform id string is fixed, while the adz tag carries this config's platId.
        BidRequest bidRequest = new BidRequest().setAppId(appId).setPlacementId(placementId).setPlatId("163").setAdzTag("" + adPlatConfig.platId).setToken(token).setTimestamp(timestamp).setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);

        String return_floor_price = adzConfig.customParams.get("s2s_return_floor_price");
        // The floor is sent unless the custom param is exactly "0"; a missing key also counts as
        // enabled.
        boolean isBidFloor = !TextUtils.equals(return_floor_price, "0");
        if (isBidFloor) {
            bidRequest.setS2s_return_floor_price(isBidFloor);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }

        return bidRequest;
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        // This bid id becomes the request id passed to loadAd.
        requestId = bidResult.getBidId();
        notifyBidPrice(resultBidder.getPrice());
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        loadInter();
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoaded()) {
                    InterstitialAd.showAd(placementId);
                }
            }
        });

    }

    @Override
    public void receiveBidResult(boolean isWin, double newPrice, String reason, Map<String, Object> extra) {
        super.receiveBidResult(isWin, newPrice, reason, extra);
        // The base class is told first; without a stored bid result there are no notice URLs to
        // forward.
        if (resultBidder == null) {
            return;
        }

        String lossNoticeUrl = resultBidder.getLurl();
        String winNoticeUrl = resultBidder.getNurl();
        notifyDisplayWinner(isWin, winNoticeUrl, lossNoticeUrl, newPrice, reason);

    }

    @Override
    public boolean isLoaded() {
        // Before bidding, placementId is empty, so readiness is checked on an empty id.
        return InterstitialAd.isReady(placementId);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        InterstitialAd.destroy(placementId);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

}
