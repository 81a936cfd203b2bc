/*
 * Runs a server-side Moloco bid for a native banner. preLoadBid waits briefly for a Moloco bid
 * token and packs it into a BidRequest; onBidResult stores the returned payload and price, and
 * startRequestAd creates a NativeAd and loads it with that payload. adLoadListener passes the
 * loaded assets to renderBannerView on the UI thread, which builds and caches a NativeBannerView.
 * receiveBidResult fires a loss notice at once but keeps a win notice pending, which startShowAd
 * sends just before attaching the view and calling handleImpression. interactionListener reports
 * clicks and impressions and sends the billing URL on a pool thread.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bid.BidRequest;
import bid.BidResult;
import com.common.common.utils.CommonStringUtil;
import com.common.common.utils.DensityUtils;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.NativeAd;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import config.AdConfig2;
import config.AdzConfig;
import ad.callback.ExploreAdListener;
import thread.ThreadPoolRunner;
import net.BurlNotifier;

public class MolocoS2SNativeBannerAdapter extends BannerAdapterBase{
    public static final int ADPLAT_S2S_ID = 416;

    private NativeAd nativeAd;
    /**
     * Ad payload from the server bid; startRequestAd refuses to load while it is empty.
     */
    private  String mPayload;
    private MediationInfo mediationInfo;
    /**
     * Latest bid result; receiveBidResult reads its nurl and lurl, and the impression callback
     * reads its burl.
     */
    private BidResult resultBidder;
    /**
     * Volatile because the token callback thread writes it while the preLoadBid thread waits and
     * then reads it.
     */
    private volatile String token;
    private NativeBannerView cacheNativeBannerView;
    /**
     * Win-notice state: a pending flag with its URL and price, plus a sent flag so the win notice
     * fires at most once per bid round.
     */
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;
    private boolean winNoticeSent;

    public MolocoS2SNativeBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 adPlatConfig, AdzConfig adzConfig, ExploreAdListener listener) {
        super(viewGroup, context, adPlatConfig, adzConfig, listener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId +"------Moloco S2S NativeBanner ";
        LogUtil.LogDByDebug(tag + msg);
    }

    /**
     * Each new bid result clears the win-notice state, so one win notice can be sent again for the
     * new round.
     */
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
        log(" onBidResult mPayload "+mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if(interactionListener != null) {
            interactionListener = null;
        }
        if(adLoadListener != null) {
            adLoadListener = null;
        }
        // The ad is destroyed before its reference is dropped.
        if(nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if(cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String adIds = adPlatConfig.adIdVals;
        String[] ids = adIds.split(",");
        // Index 0 is the app id and index 1 the placement id, so "app" alone returns null.
        if(ids.length < 2){
            log("参数配置错误 ");
            return null;
        }

        String appId = ids[0];

        String pidId = ids[1];

        if(TextUtils.isEmpty(appId)|| TextUtils.isEmpty(pidId)){
            return null;
        }

        // This MediationInfo is shared by SDK init, the token request and createNativeAd.
        mediationInfo = new MediationInfo("Adv");
        // If the SDK is not ready, initialization is started and this round yields no bid.
        if(!MolocoSdkManager.getInstance().isInit()){
            MolocoSdkManager.getInstance().setMediationInfo(mediationInfo);
            MolocoSdkManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }

        CountDownLatch latch = new CountDownLatch(1);//Wait for the token, 150ms unless configured otherwise
        // A token from an earlier round must not be reused when this round's fetch fails.
        token = null;
        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {//get bidToken result
            @Override
            public void onBidTokenResult(@NonNull String bidToken, @Nullable MolocoAdError.ErrorType errorType) {
                if(errorType != null){
                    log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
                }else {
                    token = bidToken;//Acquire the bidToken successfully and continue with the bid request process
                }
                // The latch is released on both error and success, so the wait ends as soon as the
                // SDK answers.
                if(latch != null){
                    latch.countDown();//Reduce count by one
                }
            }
        });

        try {
            log("latch await");
            // If the wait times out, await simply returns and token may still be null; a callback
            // that arrives later can still set the field, but this round has already given up.
            latch.await(CommonStringUtil.parseInt(adzConfig.customParams.get("moloco_token_wait_time"),150), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception "+ e.toString());
            Thread.currentThread().interrupt();//The token request was interrupted, and the result is empty.
            return null;
        }

        // A null token means error, timeout or no answer yet, and no bid request is made.
        if(TextUtils.isEmpty(token)){
            return null;
        }

        // Carries the app and placement ids, the raw id list, the token, the ad zone code and the
        // ad zone type to the server bidder.
        return new BidRequest()
                .setAppId(appId).setPlacementId(pidId)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(CommonStringUtil.intToString(168))
                .setAdzTag(CommonStringUtil.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setMaterialType(2)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWinBidder, double newPrice, String reason, Map<String, Object> extraInfo) {
        log(" receiveBidResult "+isWinBidder +" price "+newPrice);
        super.receiveBidResult(isWinBidder, newPrice, reason, extraInfo);
        if(resultBidder == null){
            return;
        }
        // The nurl minimum-bid macro is filled with newPrice times 1000: for example, 0.0025
        // becomes the text for 2.5 from doubleToString.
        String realNurl = resultBidder.getNurl();
        String lossUrl = resultBidder.getLurl();

        if(!TextUtils.isEmpty(realNurl) && realNurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")){
            String priceText = CommonStringUtil.doubleToString(newPrice*1000, "");
            realNurl = realNurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", priceText);
        }
        
        // A loss clears any pending win and fires at once with the loss URL. A win is only cached,
        // and a further win while one is pending or already sent is ignored.
        if(!isWinBidder){
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, realNurl, lossUrl, newPrice, reason);
        }else if(!winNoticeSent && !hasPendingWinNotice){
            // NURL must be fired immediately before revealing the ad: cache it now, notify before impression.
            pendingWinNurl = realNurl;
            pendingWinWinnerPrice = newPrice;
            hasPendingWinNotice = true;
        }
    }

    /**
     * The state is cleared and winNoticeSent is set before firing, so a second show in the same
     * round does not resend the win URL.
     */
    private void notifyBidWinBeforeShow() {
        if(winNoticeSent || !hasPendingWinNotice){
            return;
        }
        String finalNurl = pendingWinNurl;
        double finalPrice = pendingWinWinnerPrice;
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, finalNurl, null, finalPrice, null);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String appId = "";
        // id 优化为一个字段
        String adIds = adPlatConfig.adIdVals;
        String[] ids = adIds.split(",");
        if(ids.length < 2){
            log("参数配置错误 ");
            return false;
        }

        appId = ids[0];

        String pidId = ids[1];

        if(TextUtils.isEmpty(appId)|| TextUtils.isEmpty(pidId)){
            return false;
        }

        if(this.ctx ==null || ((Activity)this.ctx).isFinishing()){
            return false;
        }

        // A payload exists only after onBidResult, so this also requires a bid result.
        if(TextUtils.isEmpty(mPayload)){
            return false;
        }

        // On success the ad is stored, the interaction listener is attached, and it is loaded with
        // the bid payload. A null ad is reported as a failed request.
        Moloco.createNativeAd(mediationInfo,pidId, null, new Function2<NativeAd, MolocoAdError.AdCreateError, Unit>() {
            @Override
            public Unit invoke(NativeAd nativeAdTmp, MolocoAdError.AdCreateError error) {
                if(nativeAdTmp == null){
                    log("createNativeAd null");
                    notifyRequestAdFail(-999, "createNativeAd null");
                }else {
                    nativeAd = nativeAdTmp;
                    nativeAd.setInteractionListener(interactionListener);
                    nativeAd.load(mPayload,adLoadListener);
                }
                return Unit.INSTANCE;
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(this.ctx ==null || ((Activity)this.ctx).isFinishing()){
            return;
        }
        ((Activity)this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cacheNativeBannerView != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheNativeBannerView, params);
                    if(nativeAd != null){
                        notifyBidWinBeforeShow();
                        nativeAd.handleImpression();
                    }
                }
            }
        });
    }

    /**
     * Reads the assets from the stored nativeAd field, not from the molocoAd argument.
     */
    AdLoad.Listener adLoadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError error) {
            log("onLoadFailed: " + error.getErrorType().getErrorCode() + " "+error.getDescription());
            notifyRequestAdFail(error.getErrorType().getErrorCode(),error.getDescription());
        }

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            if(nativeAd == null){
                log("nativeAd null");
                notifyRequestAdFail(-999, "nativeAd null");
                return;
            }
            NativeAd.Assets assets = nativeAd.getAssets();
            if(assets == null){
                log("assets null");
                notifyRequestAdFail(-999, "assets null");
                return;
            }

            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderBannerView(assets);
                }
            });
        }
    };

    NativeAd.InteractionListener interactionListener = new NativeAd.InteractionListener() {
        @Override
        public void onGeneralClickHandled() {
            log("onGeneralClickHandled");
            notifyClickAd();
        }

        @Override
        public void onImpressionHandled() {
            log("onImpressionHandled");
            notifyShowAd();

            // The billing URL is sent on a pool thread after the impression, so the callback
            // thread is not blocked by the network request. It is read before the task is queued
            // because resultBidder may be replaced by a newer bid before the task runs.
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                final String burl = resultBidder.getBurl();
                ThreadPoolRunner.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(burl)) {
                            BurlNotifier.sendRequest(burl, 1000);
                        }
                    }
                });
            }
        }
    };

    /**
     * Logs every asset, then picks a template. A media view gives render type 1 at 100 by 56 dp;
     * otherwise a main image URL gives render type 0. With neither, the request fails with an
     * empty message.
     */
    private void renderBannerView(NativeAd.Assets assets){
        log("getTitle "+assets.getTitle());
        log("getDescription "+assets.getDescription());
        log("getMediaView "+assets.getMediaView());
        log("getIconUri "+assets.getIconUri());
        log("getCallToActionText "+assets.getCallToActionText());
        log("getMainImageUri "+ assets.getMainImageUri());
        if(assets.getMainImageUri() != null){
            log("getMainImageUri String "+ assets.getMainImageUri().toString());
        }
        log("getSponsorText "+assets.getSponsorText());
        log("getRating "+assets.getRating());
        NativeBannerView.NativeBannerViewBuilder nativeBuilder = new NativeBannerView.NativeBannerViewBuilder();
        String callToActionText = assets.getCallToActionText();

        RelativeLayout relativeLayout = new RelativeLayout(ctx);

        NativeBannerView nativeBannerView = null;
        // 有 MediaView 时用 MediaView 模板，否则用主图模板
        if(assets.getMediaView() != null){
            nativeBannerView = nativeBuilder.setRenderType(1)
                    .setNativeAdLayout(relativeLayout)
                    .setMediaView(assets.getMediaView())
                    .setTitle(assets.getTitle())
                    .setDesc(assets.getDescription())
                    .setCtaText(callToActionText)
                    .setMediaLayoutType(1)
                    .setMediaH(DensityUtils.dpToPx(ctx, 56.0f))
                    .setMediaW(DensityUtils.dpToPx(ctx, 100.0f))
                    .build(ctx);

        }else if(assets.getMainImageUri() != null){
            nativeBannerView = nativeBuilder.setRenderType(0)
                    .setNativeAdLayout(relativeLayout)
                    .setMediaUrl(assets.getMainImageUri().toString())
                    .setTitle(assets.getTitle())
                    .setDesc(assets.getDescription())
                    .setCtaText(callToActionText)
                    .build(ctx);

        }else {
            // Returning here avoids calling render on a null view.
            notifyRequestAdFail(-999, "");
            return;
        }


        nativeBannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderFail(String error) {
                log("onRenderFail: " + error);
                notifyRequestAdFail(-999, "onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeBannerView nativeBannerView) {
                log("onRenderSuccess");
                // Caching here is what lets startShowAd attach the view and send the impression.
                cacheNativeBannerView = nativeBannerView;
                cacheNativeBannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap anywhere on the banner is forwarded to the SDK as a general ad
                        // click.
                        nativeAd.handleGeneralAdClick();
                    }
                });
                notifyRequestAdSuccess();
            }
        });
    }
}
