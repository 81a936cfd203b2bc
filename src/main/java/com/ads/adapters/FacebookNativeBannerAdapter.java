/*
 * Loads a single native banner ad through the Facebook Audience Network SDK using header bidding,
 * renders it into a NativeBannerView and places that view in the host container. preLoadBid builds
 * the bid request from the configured ids and the SDK token. onBidResult keeps the winning payload
 * and reports the price. startRequestAd then loads the ad with that payload. adListener receives
 * the load result on a background callback and hops to the UI thread, where initBannerView renders
 * the view and reports success. startShowAd attaches the rendered view, and onFinishClearCache
 * detaches it and destroys the ad.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.utils.CommonStringUtil;
import com.common.common.utils.DensityUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;

import adconfig.AdBidConfig;
import adconfig.AdViewConfig;
import bidding.BidRequest;
import bidding.BidResult;
import listeners.AdLoadParams;

/**
 * Facebook Banner 广告
 */
public class FacebookNativeBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_BKS_ID = 854;//平台id

    private NativeAdLayout bannerContainer;
    private NativeBannerView bannerView;
    private NativeBannerAd nativeBannerAd;
    private String mPlacementId;

    /**
     * Winning bid kept from onBidResult; only its price is read here, while its payload is copied
     * into bidPayLoad.
     */
    private BidResult resultBidder;

    /**
     * Stays empty until onBidResult sets it; startRequestAd passes whatever value it holds to
     * withBid, so the bid result should arrive before the request starts.
     */
    private String bidPayLoad = "";
    public FacebookNativeBannerAdapter(ViewGroup viewGroup, Context context, AdViewConfig adViewConfig, AdBidConfig adBidConfig, AdLoadParams adLoadParams) {
        super(viewGroup,context, adViewConfig, adBidConfig,adLoadParams);
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        bidPayLoad = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
    }

    /**
     * Shared by every NativeBannerAd that startRequestAd creates; each callback maps an SDK event
     * onto the base class's fail, success, click and show notifications.
     */
    NativeAdListener adListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
            log(" onMediaDownloaded ");

        }

        @Override
        public void onAdLoaded(Ad ad) {
            log(" onAdLoaded ");
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A callback can belong to an ad that a later startRequestAd replaced or that
                    // onFinishClearCache destroyed and nulled; comparing against the current
                    // nativeBannerAd makes such stale loads report failure instead of rendering.
                    if (nativeBannerAd == null || nativeBannerAd != ad
                            || !nativeBannerAd.isAdLoaded()) {
                        notifyRequestAdFail(-999, "load null");
                        return;
                    }
                    initBannerView();
                }
            });

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            log(" onError " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorCode(), adError.getErrorMessage());

        }

        @Override
        public void onAdClicked(Ad ad) {
            log(" onAdClick ");
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            log(" onLoggingImpression");
            notifyShowAd();
        }
    };

    /**
     * Runs on the UI thread after a confirmed load. Dropping any earlier view registration first
     * lets the new container be registered cleanly once rendering succeeds.
     */
    private void initBannerView() {
        nativeBannerAd.unregisterView();

        bannerContainer = new NativeAdLayout(ctx);

        MediaView mediaView = new MediaView(ctx);

        // The ad-choices view is bound to both the ad and the new container, so it must be created
        // after bannerContainer.
        AdOptionsView adOptionsView = new AdOptionsView(ctx, nativeBannerAd,
                bannerContainer);
        new NativeBannerView.NativeBannerViewBuilder().
                setRenderType(1)
                .setNativeAdLayout(bannerContainer)
                .setMediaView(mediaView)
                .setTitle(nativeBannerAd.getAdvertiserName())
                .setDesc(nativeBannerAd.getAdSocialContext())
                .setCtaText(nativeBannerAd.getAdCallToAction())
                .setAdOptionsView(adOptionsView)
                .setMediaLayoutType(1)
                .setMediaW(
                        DensityUtils.dpToPx(ctx, 30.0F))
                .setMediaH(
                        DensityUtils.dpToPx(ctx, 30.0F))
                .build(ctx).render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderFail(String msg) {
                notifyRequestAdFail(-999, msg);
            }

            @Override
            public void onRenderSuccess(NativeBannerView nativeBannerView) {
                log(" onRenderSuccess");
                // Registration happens only after a successful render, so clicks and impressions
                // are tracked on the finished layout; bannerView is set before success is reported
                // so startShowAd can find it.
                nativeBannerAd.registerViewForInteraction(bannerContainer, mediaView);
                bannerView = nativeBannerView;
                notifyRequestAdSuccess();
            }
        });
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        if (ctx == null) {
            return null;
        }
        String[]adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2){
            return null;
        }
        FacebookSdkManager sdkManager = FacebookSdkManager.getInstance();
        if (!sdkManager.isInit()){
            log(" sdk no Init");
            // Initialisation is only started here; this round still yields no request.
            sdkManager.initSDK(ctx,"",null);
            return null;
        }
        mPlacementId = adIds[0];
        // The app id is the placement id up to its first underscore, e.g. placement "111_222"
        // gives app id "111".
        String appId = mPlacementId.split("_")[0];
        String token = FacebookSdkManager.getInstance().getFaceBookToken(ctx);
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        // With a platId of 854 the bid name becomes "facebook_854".
        String bidName = "facebook_" + adPlatConfig.platId;
        BidRequest bidRequest = new BidRequest()
                .setBidName(bidName).setPlatId(CommonStringUtil.convertPlatId(adPlatConfig.platId)).setAppId(appId)
                .setPlacementId(mPlacementId).setToken(token).setInstl(0).setAdzType(3)
                .setImpressionId("FB Ad Impression");
        return bidRequest;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new ad object on every request is what makes the identity check in onAdLoaded
                // distinguish current loads from stale ones.
                nativeBannerAd = new NativeBannerAd(ctx, mPlacementId);
                final NativeAdBase.NativeLoadAdConfig loadconfig = nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(adListener).withBid(bidPayLoad).build();
                nativeBannerAd.loadAd(loadconfig);
            }
        });

        return true;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (rootView != null){
            rootView.removeView(bannerView);
        }
        if (nativeBannerAd != null){
            nativeBannerAd.destroy();
            nativeBannerAd = null;
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                log(" rootView:" + rootView
                        + " bannerView:" + bannerView);

                // Shows nothing until a render has succeeded. Any previous content is cleared
                // first, and the banner is added at full width, wrapped height, centred in the
                // host layout.
                if (rootView != null && bannerView != null) {
                    rootView.removeAllViews();
                    RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rootView.addView(bannerView, bannerParams);
                }
            }
        });

    }

    /**
     * Prefixes each debug message with the platform id so logs from several adapter instances can
     * be told apart.
     */
    private void log(String msg) {
        String tag = adPlatConfig.platId
                + "------Facebook BKS Native Banner ";
        LogUtil.LogDByDebug(tag + msg);
    }
}
