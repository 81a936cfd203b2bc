/*
 * Runs a Moloco rewarded interstitial through a server-to-server bid. preLoadBid starts the SDK or
 * fetches a bid token and builds the BidRequest. onBidResult keeps the payload and price,
 * receiveBidResult settles the win or loss notice, startRequestAd creates the ad and loads it from
 * the payload, and startShowAd shows it on the UI thread. State passes between these calls in
 * resultBidder, mPayload, mediationInfo and the pending-win fields, which onBidResult resets at
 * the start of each round.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.utils.CommonStringUtil;
import com.jh.utils.LogUtil;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.RewardedInterstitialAd;
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bid.BidRequest;
import bid.BidResult;
import ad.callback.VideoAdListener;
import config.AdBidConfig;
import config.AdPlatConfig;
import executor.ThreadPoolRunner;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import tracking.BurlNotifier;

public class MolocoS2sVideoAdapter extends AdapterBase2 {

    public static final int ADPLAT_S2S_ID = 415;

    /**
     * Set in the create callback of startRequestAd and cleared by onFinishClearCache, so isLoaded
     * is false until a create succeeds.
     */
    private RewardedInterstitialAd videoAd;
    /**
     * Built in preLoadBid once the id config passes, including on the call that only starts the
     * SDK; startRequestAd passes it on as it is.
     */
    private MediationInfo mediationInfo;
    private BidResult resultBidder;


    /**
     * Payload of the latest bid result; startRequestAd refuses to create an ad while it is empty.
     */
    private String mPayload;
    /**
     * winNoticeSent and the three pending fields below make one win notice per bid round:
     * onBidResult clears them, a win fills the pending slot, and notifyBidWinBeforeShow drains it
     * once.
     */
    private boolean winNoticeSent;
    /**
     * volatile because the token callback may write it from another thread while preLoadBid reads
     * it after the latch wait.
     */
    private volatile String token;
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;
    /**
     * Handed to videoAd.load; both outcomes go straight to the base-class request notifications.
     */
    AdLoad.Listener adLoadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            notifyRequestAdSuccess();
        }
    };

    RewardedInterstitialAdShowListener showListener = new RewardedInterstitialAdShowListener() {
        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onAdShowSuccess");
            notifyVideoStarted();
            // The burl is fired only after the show succeeds, off the main thread. It is read
            // before the task is queued because resultBidder can be replaced by then.
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                final String burl = resultBidder.getBurl();
                ThreadPoolRunner.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(burl)) {
                            BurlNotifier.sendUrl(burl, 1000);
                        }
                    }
                });
            }

        }

        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed");
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onAdHidden");
            notifyCloseVideoAd();
        }

        @Override
        public void onRewardedVideoStarted(@NonNull MolocoAd molocoAd) {
            log("onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull MolocoAd molocoAd) {
            log("onRewardedVideoCompleted");
        }

        @Override
        public void onUserRewarded(@NonNull MolocoAd molocoAd) {
            log("onUserRewarded");
            // Completion is reported here after the reward, since onRewardedVideoCompleted only
            // logs.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }
    };

    public MolocoS2sVideoAdapter(Context context, AdPlatConfig adPlatConfig, AdBidConfig adzConfig, VideoAdListener listener) {
        super(context, adPlatConfig, adzConfig, listener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Moloco S2S Video ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {

        if(videoAd!=null ){
            log("isLoaded "+videoAd.isLoaded());
        }
        return videoAd != null && videoAd.isLoaded();
    }


    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        adLoadListener = null;
        showListener = null;
        if (videoAd != null) {
            videoAd.destroy();
            videoAd = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals holds "appId,unitId"; "a,b" gives app a and unit b, while "a" splits into one
        // part and returns null.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String adAppId = idVals[0];
        String adUnitId = idVals[1];

        if (TextUtils.isEmpty(adAppId) || TextUtils.isEmpty(adUnitId)) {
            return null;
        }
        mediationInfo = new MediationInfo("Adv");
        // The first call only starts the SDK and bids nothing; a later call made after start-up
        // goes on to fetch a token.
        if(!MolocoSdkManager.getInstance().isInit()) {
            MolocoSdkManager.getInstance().setMediationInfo(mediationInfo);
            MolocoSdkManager.getInstance().initSDK(ctx, adAppId, null);
            return null;
        }

        CountDownLatch tokenLatch = new CountDownLatch(1);
        // A token from an earlier round must not be reused when this round's fetch fails.
        token = null;

        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String token, @Nullable MolocoAdError.ErrorType errorType) {
                if (errorType != null) {
                    log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
                } else {
                    MolocoS2sVideoAdapter.this.token = token;
                }
                if (tokenLatch != null) {
                    // The latch is released on both the error and the success path, so the wait
                    // ends as soon as any result arrives.
                    tokenLatch.countDown();
                }
            }
        });

        // Wait time in milliseconds comes from the custom param moloco_token_wait_time, with 150
        // as the fallback.
        long bidWaitTime = CommonStringUtil.parseIntOrDefault(adzConfig.customParams.get("moloco_token_wait_time"),150);

        try {
            log("latch await");
            tokenLatch.await(bidWaitTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception "+e.toString());
            // Restores the interrupt flag so code further up can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }

        // A timed-out await is not treated as failure by itself. A callback arriving late still
        // stores token, but the next preLoadBid clears it before fetching its own.
        if(TextUtils.isEmpty(token)){
            return null;
        }
        log("Moloco getBidToken success ");


        BidRequest bidRequest = new BidRequest().setAppId(adAppId).setPlacementId(adUnitId).setIdVal(adPlatConfig.adIdVals)
                .setPlatId(CommonStringUtil.intToString(168)).setAdzTag(CommonStringUtil.intToString(adPlatConfig.platId))
                .setInstl(0).setToken(token).setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);


        // The floor is sent unless s2s_return_floor_price is exactly "0"; a missing param counts
        // as enabled, since TextUtils.equals(null, "0") is false.
        boolean returnFloorPrice = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"),"0");
        if(returnFloorPrice){
            bidRequest.setS2s_return_floor_price(returnFloorPrice);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }

        return bidRequest;
    }


    @Override
    public void receiveBidResult(boolean isWin, double price, String lossNotice, Map<String, Object> ext) {
        log(" receiveBidResult " + isWin + " price " + price);
        super.receiveBidResult(isWin, price, lossNotice, ext);
        if (resultBidder == null) {
            return;
        }
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();
        String processedNurl = nurl;
        if (!TextUtils.isEmpty(nurl) && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            processedNurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", CommonStringUtil.objectToString(price * 1000, ""));
        }
        if (!isWin) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(isWin, processedNurl, lurl, price, lossNotice);
            return;
        }

        // A repeated win for the same round is ignored, whether its notice is still pending or
        // already sent.
        if (winNoticeSent || hasPendingWinNotice) {
            return;
        }

        // The win notice is held back until the ad is actually shown
        pendingWinNurl = processedNurl;
        pendingWinWinnerPrice = price;
        hasPendingWinNotice = true;
    }

    /**
     * The flags change before notifyDisplayWinner, so a second show in the same round finds
     * nothing pending; the win goes out with no lurl and no loss notice.
     */
    private void notifyBidWinBeforeShow() {
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }
        String nurl = pendingWinNurl;
        double price = pendingWinWinnerPrice;
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, nurl, null, price, null);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] pidInfos = adPlatConfig.adIdVals.split(",");
        if (pidInfos.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String adAppId = pidInfos[0];
        String adUnitId = pidInfos[1];

        if (TextUtils.isEmpty(adAppId) || TextUtils.isEmpty(adUnitId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if(TextUtils.isEmpty(mPayload)){
            return false;
        }

        Moloco.createRewardedInterstitial(mediationInfo, adUnitId, null, new Function2<RewardedInterstitialAd, MolocoAdError.AdCreateError, Unit>() {
            @Override
            public Unit invoke(RewardedInterstitialAd ad, MolocoAdError.AdCreateError error) {
                if (ad == null) {
                    log("createRewardedInterstitial null");
                    // The create error supplies the failure code and message only when no ad is
                    // returned.
                    notifyRequestAdFail(error.getErrorCode(),error.getDescription());
                } else {
                    videoAd=ad;
                    // mPayload is read when this callback runs, not when startRequestAd was
                    // called.
                    videoAd.load(mPayload,adLoadListener);
                }
                return Unit.INSTANCE;
            }
        });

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
                if (isLoaded() && videoAd != null) {
                    notifyBidWinBeforeShow();
                    videoAd.show(showListener);
                }
            }
        });
    }
}
