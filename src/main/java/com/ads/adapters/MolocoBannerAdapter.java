/*
 * Connects a Moloco banner to server-to-server bidding. preLoadBid gets a bid token and blocks for
 * a short, configurable time while waiting for it. onBidResult keeps the payload and resets the
 * win-notice state. receiveBidResult sends a loss at once but holds a win until startShowAd.
 * startRequestAd creates the banner and loads the payload. startShowAd sends any held win notice
 * once, then adds the view. The banner's showListener reports the impression and sends the bid's
 * burl on a background thread.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.common.common.utils.CommonStringUtil;
import bid.BidRequest;
import bid.BidResult;
import config.AdConfig2;
import config.AdzConfig;
import ad.callback.ExploreAdListener;
import com.jh.utils.LogUtil;
import threads.ThreadPoolRunner;
import http.BurlNotifier;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MolocoBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_S2S_ID =415;
    private BidResult resultBidder;
    private String mPayload;
    private Banner adView;
    private MediationInfo mediationInfo;
    /**
     * Written by the SDK token callback, which may run on another thread, and read after the latch
     * wait; volatile makes that write visible to the waiting thread.
     */
    private volatile String token;
    /**
     * Set when a win has been received but not yet sent; notifyBidWinBeforeShow sends it when the
     * ad is shown.
     */
    private boolean hasPendingWinNotice;
    /**
     * Keeps the win notice to at most once per bid round; onBidResult resets it for the next
     * round.
     */
    private boolean winNoticeSent;
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    
    /**
     * Load results from adView.load in startRequestAd arrive here and are passed on as request
     * success or failure.
     */
    AdLoad.Listener loadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            notifyRequestAdSuccess();
        }
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

    };

    BannerAdShowListener showListener = new BannerAdShowListener() {
        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onAdShowSuccess");
            notifyShowAd();
            // The burl is only sent after a successful show, so it follows the impression and
            // never a failed show.
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                // The URL is read before the task is queued because resultBidder may have changed
                // by the time it runs.
                final String burl = resultBidder.getBurl();
                ThreadPoolRunner.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(burl)){
                            // The request runs on the thread pool so the show callback's thread is
                            // not blocked by network work.
                            BurlNotifier.sendRequest(burl, 1000);
                        }
                    }
                });
            }
        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onAdHidden");
        }

        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onAdClicked");
            notifyClickAd();
        }
    };

    public MolocoBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 adPlatConfig, AdzConfig adzConfig, ExploreAdListener listener) {
        super(viewGroup, context, adPlatConfig, adzConfig, listener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Moloco S2S Banner ";
        LogUtil.LogDByDebug(tag + msg);
    }

    // 展示前发送挂起的竞价胜出通知，只发送一次
    private void notifyBidWinBeforeShow() {
        // The held values are copied and the flags cleared before notifying, so a second call in
        // the same round finds nothing pending and sends nothing.
        if (!winNoticeSent && hasPendingWinNotice) {
            String nurl = pendingWinNurl;
            double winnerPrice = pendingWinWinnerPrice;
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            winNoticeSent = true;
            // A win carries no loss URL or reason, so null is passed for both.
            notifyDisplayWinner(true, nurl, null, winnerPrice, null);
        }
    }

    // 回传竞价结果信息
    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        // Every new bid round starts with no held win and winNoticeSent false, so that round can
        // send its own notice.
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        this.resultBidder = resultBidder;
        this.mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload "+mPayload);
    }

    //资源回收
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        // The listeners are dropped here, but adView is only removed and destroyed when rootView
        // is non-null too.
        showListener = null;
        loadListener = null;
        if (adView != null && rootView != null) {
            rootView.removeView(adView);
            adView.destroy();
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String adIdData = adPlatConfig.adIdVals;
        String[] splits = adIdData.split(",");
        if (splits.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String accountID = splits[0];
        String placementId = splits[1];//AdUnitId
        if (TextUtils.isEmpty(accountID) || TextUtils.isEmpty(placementId)) {
            return null;
        }
        // The MediationInfo made here is reused by createBanner in startRequestAd, so a load
        // expects preLoadBid to have run first.
        mediationInfo = new MediationInfo("Adv");
        // Before the SDK is initialised, this call only starts initialisation and returns null, so
        // that round has no bid.
        if(!MolocoSdkManager.getInstance().isInit()){
            MolocoSdkManager.getInstance().setMediationInfo(mediationInfo);
            MolocoSdkManager.getInstance().initSDK(ctx, accountID, null);
            return null;
        }

        CountDownLatch tokenLatch = new CountDownLatch(1);
        // A token from an earlier round must not be reused when this round's fetch fails.
        token = null;
        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String bidTokenString, @Nullable MolocoAdError.ErrorType errorType) {
                // On error the token stays null, but the latch is still counted down so the wait
                // ends early instead of running to its timeout.
                if(errorType != null){
                    log("onBidTokenResult errorCode "+errorType.getErrorCode()+" msg "+errorType.getDescription());
                }else {
                    token = bidTokenString;
                }

                if(tokenLatch != null) {
                    tokenLatch.countDown();
                }
            }
        });
        try {
            log("latch await");
            // The wait time comes from the custom parameter moloco_token_wait_time, with 150 ms as
            // the default; a value of "300" waits up to 300 ms. A token that arrives after the
            // timeout is not used by this call.
            tokenLatch.await(CommonStringUtil.parseInt(adzConfig.customParams.get("moloco_token_wait_time"), 150), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // The interrupt flag is set again so that callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return null;
        }
        // With no token, no bid request is built.
        if(TextUtils.isEmpty(token)){
            return null;
        }
        log("Moloco getBidToken success ");

        return new BidRequest()
                .setAppId(accountID)
                .setPlacementId(placementId)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(CommonStringUtil.toStringValue(168))
                .setAdzTag(CommonStringUtil.toStringValue(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isSuccess, double price, String reason, Map<String, Object> extras) {
        log(" receiveBidResult "+isSuccess+" price "+price);
        super.receiveBidResult(isSuccess, price, reason, extras);
        if (resultBidder == null) {
            return;
        }
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();
        // The auction macro is replaced by price × 1000 before formatting; a price of 0.5 gives
        // 500.
        if(!TextUtils.isEmpty(nurl) && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")){
            nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", CommonStringUtil.numberToString(price * 1000, ""));
        }
        // A loss is sent at once with the loss URL, and any held win is cleared.
        if (!isSuccess) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, price, reason);
            return;
        }

        // Only the first win in a round is held; later wins are ignored until onBidResult resets
        // the state.
        if (!winNoticeSent && !hasPendingWinNotice) {
            pendingWinNurl = nurl;
            pendingWinWinnerPrice = price;
            hasPendingWinNotice = true;
        }
    }

    // 加载广告
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdData = adPlatConfig.adIdVals;
        String[] splits = adIdData.split(",");
        if (splits.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String accountID = splits[0];
        String placementId = splits[1];//AdUnitId
        if (TextUtils.isEmpty(accountID) || TextUtils.isEmpty(placementId)) {
            return false;
        }
        if (ctx != null && !((Activity)ctx).isFinishing()) {
            // With no payload there is nothing to load, so the request fails before a banner is
            // created.
            if(TextUtils.isEmpty(mPayload)){
                return false;
            }
            // Creation reports back through a callback: a null banner becomes a request failure
            // with the create error's code; otherwise the banner is kept and loaded.
            Moloco.createBanner(mediationInfo,placementId, null,
                    new Function2<Banner, MolocoAdError.AdCreateError, Unit>() {
                        @Override
                        public Unit invoke(Banner banner, MolocoAdError.AdCreateError error) {
                            if(banner == null){
                                log("createBanner null");
                                notifyRequestAdFail(error.getErrorCode(), error.getDescription());
                            }else {
                                adView = banner;
                                // The show listener is attached before load so that show events
                                // are not missed.
                                adView.setAdShowListener(showListener);
                                adView.load(mPayload, loadListener);
                            }
                            return Unit.INSTANCE;
                        }
                    });

            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity)ctx).isFinishing()){
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        // The banner is taken off any earlier parent, because a view can have only
                        // one parent when addAdView adds it.
                        if(adView.getParent() != null){
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        // The held win notice goes out just before the view is added, so a win is
                        // only reported for a banner that is actually shown.
                        notifyBidWinBeforeShow();
                        addAdView(adView);
                    }
                }
            });
        }
    }

}
