/*
 * Adapts a Moloco interstitial ad to a server-to-server bidding flow. On its first call,
 * preLoadBid only starts SDK initialization. Later calls fetch a bid token, wait for it for a
 * limited time, and build a BidRequest from it. onBidResult stores the returned payload and price.
 * startRequestAd then creates the interstitial and loads it with that payload, reporting through
 * loadListener, and startShowAd shows it with showListener. receiveBidResult reports a loss at
 * once but holds a win notice in the pending fields, and notifyBidWinBeforeShow sends it just
 * before showing, at most once between two onBidResult calls.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bid.BidRequest;
import bid.BidResult;
import com.common.common.utils.CommonStringUtil;
import com.jh.utils.LogUtil;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.InterstitialAd;
import com.moloco.sdk.publisher.InterstitialAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import config.AdzConfig;
import config.PlatConfig;
import executor.ThreadPoolRunner;
import ad.callback.AdLoadListener;
import report.BurlNotifier;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MolocoS2SInterstitialAdapter extends BaseInterstitialAdapter {

    public final static int ADPLAT_S2S_ID = 415;//平台id

    /**
     * Latest bid result from onBidResult; receiveBidResult reads its nurl and lurl, and the show
     * listener reads its burl.
     */
    private BidResult resultBidder;
    /**
     * Win notice held by receiveBidResult and consumed by notifyBidWinBeforeShow; winNoticeSent
     * blocks further win notices until onBidResult resets all four fields.
     */
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;
    private boolean winNoticeSent;
    private String mPayload;
    /**
     * Volatile so the value written in the token callback is visible to the thread that reads it
     * after the latch wait.
     */
    private volatile String token;
    private InterstitialAd interstitialAd;
    /**
     * Created in preLoadBid and passed again to createInterstitial in startRequestAd.
     */
    private MediationInfo mediationInfo;


    public MolocoS2SInterstitialAdapter(Context context, PlatConfig platConfig, AdzConfig adzConfig, AdLoadListener listener) {
        super(context, platConfig, adzConfig, listener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Moloco S2S Inter ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null) {
            log("isLoaded " + (interstitialAd.isLoaded()));
        }

        // Ready only when an ad object exists and the SDK reports it loaded; false after
        // onFinishClearCache nulls the ad.
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // ctx must be an Activity; isLoaded is checked again inside the runnable because the ad
        // can change between posting and running.
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isLoaded() && interstitialAd != null) {
                        // The held win notice goes out right before show, so it is only sent for
                        // an ad that is about to be displayed.
                        notifyBidWinBeforeShow();
                        interstitialAd.show(showListener);
                    }
                }
            });
        }
    }


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Drops both listener references and destroys the SDK ad, so isLoaded returns false
        // afterwards.
        loadListener = null;
        showListener = null;
        if (null != interstitialAd) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals is expected as "appId,unitId"; for "a,b" appId is a and unitId is b, extra
        // entries are ignored, and fewer than two entries yield no request.
        String[] strIds = adPlatConfig.adIdVals.split(",");
        if (strIds.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String appId = strIds[0];
        String unitId = strIds[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId))
            return null;

        mediationInfo = new MediationInfo("Adv");

        // While the SDK is not initialized, this call only starts init and returns null; a bid
        // request is built only on a later call once the manager reports it initialized.
        if (!MolocoSdkManager.getInstance().isInit()) {
            MolocoSdkManager.getInstance().setMediationInfo(mediationInfo);
            MolocoSdkManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }

        // Count of one, released by the token callback, so this thread blocks until the token
        // arrives or the wait times out.
        CountDownLatch latch = new CountDownLatch(1);
        // A token from an earlier round must not be reused when this round's fetch fails.
        token = null;
        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String bidToken, @Nullable MolocoAdError.ErrorType errorType) {
                // On error the token field is left unchanged, so it stays empty as cleared above.
                if (null != errorType) {
                    int errorCode = errorType.getErrorCode();
                    String msg = errorType.getDescription();
                    log("onBidTokenResult errorCode " + errorCode + " msg " + msg);
                } else {
                    token = bidToken;
                }
                if (null != latch) {
                    latch.countDown();
                }
            }
        });


        try {
            log("latch await");
            // The wait comes from the custom param moloco_token_wait_time, with 150 passed to
            // parseInt as the fallback, in milliseconds; the await result is ignored, and a
            // timeout falls through to the empty-token check.
            String timeStr = adzConfig.customParams.get("moloco_token_wait_time");
            long waitTime = CommonStringUtil.parseInt(timeStr, 150);
            latch.await(waitTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }


        // Covers both a token error and a wait that ended before the callback ran.
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        log("Moloco getBidToken success ");
        //发送给s2s的参数
        BidRequest bidRequest = new BidRequest();
        bidRequest.setAppId(appId);
        bidRequest.setPlacementId(unitId);
        bidRequest.setIdVal(adPlatConfig.adIdVals);
        bidRequest.setPlatId(CommonStringUtil.intToString(168));
        bidRequest.setAdzTag(CommonStringUtil.intToString(adPlatConfig.platId));
        bidRequest.setInstl(1);
        bidRequest.setToken(token);
        bidRequest.setzKey(adzConfig.adzCode);
        bidRequest.setAdzType(adzConfig.adzType);

        // The floor is sent unless the param is exactly "0"; a missing key gives null, which is
        // not equal to "0", so the floor is sent in USD from getConfigAdPrice.
        String returnFloorPriceStr = adzConfig.customParams.get("s2s_return_floor_price");
        boolean returnFloorPrice = !TextUtils.equals(returnFloorPriceStr, "0");

        if (returnFloorPrice) {
            bidRequest.setS2s_return_floor_price(returnFloorPrice);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }

        return bidRequest;
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        // Clears the win-notice state from the previous round so it cannot be sent for this bid.
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0.0;
        hasPendingWinNotice = false;
        winNoticeSent = false;

        this.resultBidder = resultBidder;
        // The payload is what startRequestAd later passes to load.
        mPayload = this.resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + this.mPayload);
    }


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] strIds = adPlatConfig.adIdVals.split(",");
        if (strIds.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appId = strIds[0];
        String adId = strIds[1];

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(adId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Without a payload from onBidResult there is nothing to load, so the request fails before
        // any SDK call.
        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }


        // Creation is asynchronous; true only means the request started, and success or failure
        // arrives through this callback or loadListener.
        Moloco.createInterstitial(mediationInfo, adId, null, new Function2<InterstitialAd, MolocoAdError.AdCreateError, Unit>() {
            @Override
            public Unit invoke(InterstitialAd interstitialAd, MolocoAdError.AdCreateError adCreateError) {
                // A null ad means creation failed, and the create error's code and description are
                // reported.
                if (interstitialAd == null) {
                    log("createInterstitial null");
                    notifyRequestAdFail(adCreateError.getErrorCode(), adCreateError.getDescription());
                } else {
                    MolocoS2SInterstitialAdapter.this.interstitialAd = interstitialAd;
                    // Loads with the payload current when the callback runs; the result goes to
                    // loadListener.
                    MolocoS2SInterstitialAdapter.this.interstitialAd.load(mPayload, loadListener);
                }
                return Unit.INSTANCE;
            }
        });


        return true;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, String reason, Map<String, Object> extMaps) {
        log(" receiveBidResult " + isWin + " price " + winnerPrice);
        // The base class always sees the result; the notice handling below needs a stored bid
        // result.
        super.receiveBidResult(isWin, winnerPrice, reason, extMaps);

        if (null == resultBidder) {
            return;
        }
        String winnerNoticeUrl = this.resultBidder.getNurl();
        //替换nurl中的竞价价格宏
        String originNurl = winnerNoticeUrl;
        String lossNoticeUrl = this.resultBidder.getLurl();
        if (!TextUtils.isEmpty(winnerNoticeUrl)) {
            // Only the win URL gets the macro replaced, with winnerPrice times 1000; for example,
            // 0.0025 becomes 2.5 before string conversion. The loss URL is passed unchanged.
            String priceMacro = "${AUCTION_MINIMUM_BID_TO_WIN}";
            int hasMacro = winnerNoticeUrl.contains(priceMacro) ? 1 : 0;
            if (hasMacro == 1) {
                double price = winnerPrice * 1000;
                String winprice = CommonStringUtil.objToString(price, "");
                originNurl = originNurl.replace(priceMacro, winprice);
            }
        }

        // A loss is reported at once with both URLs, and any held win notice is dropped.
        if (!isWin) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0.0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, originNurl, lossNoticeUrl, winnerPrice, reason);
            return;
        }

        // Only the first win after onBidResult is held; later wins are ignored while one is
        // pending or after it was sent.
        if (!winNoticeSent && !hasPendingWinNotice) {
            pendingWinNurl = originNurl;
            pendingWinWinnerPrice = winnerPrice;
            hasPendingWinNotice = true;
        }

    }


    /**
     * Passed to load in startRequestAd; it maps SDK load results to the base request callbacks.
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

    /**
     * Called on the UI thread from startShowAd. The pending values are copied and cleared before
     * notifying, so a second show sends nothing.
     */
    private void notifyBidWinBeforeShow() {
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }

        String noticeUrl = pendingWinNurl;
        double noticePrice = pendingWinWinnerPrice;
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0.0;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, noticeUrl, null, noticePrice, null);
    }


    /**
     * Passed to show in startShowAd; it maps SDK show events to the base show, click and close
     * callbacks.
     */
    InterstitialAdShowListener showListener = new InterstitialAdShowListener() {


        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onInterstitialAdShow");
            notifyShowAd();
            // The billing URL is requested on the thread pool so the network call stays off the UI
            // thread. It is read before the task is queued because resultBidder may be replaced
            // before the task runs.
            if (null != resultBidder && !TextUtils.isEmpty(resultBidder.getBurl())) {
                final String burl = resultBidder.getBurl();
                ThreadPoolRunner.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(burl)) {
                            BurlNotifier.requestUrl(burl, 1000);
                        }

                    }
                });
            }

        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed");
            // A show failure is forwarded with the SDK error's code and description.
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());

        }

        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onInterstitialAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onInterstitialAdClose");
            // Hiding the ad is reported as a close.
            notifyCloseAd();
        }

    };

}
