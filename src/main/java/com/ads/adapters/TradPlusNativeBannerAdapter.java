/*
 * Loads a native ad from TradPlus and shows it in a banner slot. startRequestAd reads the app key
 * and placement id from the config and starts the SDK if it is not ready. It then creates a
 * TPNative whose listener reports load, impression, click and show errors to the base class. In
 * bidding mode it also turns the ad's ecpm into the price to report. startShowAd runs
 * renderBannerView on the UI thread: it lays the ad's title, subtitle, call to action and media
 * into a NativeBannerView, lets TradPlus bind it inside a new bannerLayout, and adds that layout.
 * onFinishClearCache destroys the TPNative and detaches bannerLayout.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.utils.CommonStringUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import config.AdConfig2;
import config.AdzConfig;
import ad.callback.ExploreAdListener;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import com.tradplus.ads.open.nativead.NativeAdListener;
import com.tradplus.ads.open.nativead.TPNative;
import com.tradplus.ads.open.nativead.TPNativeAdRender;

public class TradPlusNativeBannerAdapter extends BannerAdapterBase {

    public final static int ADPLAT_ID = 885;
    public final static int ADPLAT_C2S_ID = 891;
    private static final String TRADPLUS_ADX = "Adx";

    private TPNative tpNative;
    /**
     * The price of the last loaded ad in the same unit as the reported bid price, i.e. the
     * TradPlus ecpm divided by 1000; reset to 0 at the start of each request.
     */
    private double ecpm=0 ;
    /**
     * Created on each successful render and passed to TradPlus showAd as the container;
     * onFinishClearCache empties it and removes it from its parent.
     */
    private RelativeLayout bannerLayout;

    @Override
    public double getSDKPrice() {
        // Negative values are reported as 0.
        return ecpm > 0 ? ecpm : 0;
    }

    public TradPlusNativeBannerAdapter(ViewGroup rootView, Context ctx, AdConfig2 adPlatConfig, AdzConfig adzConfig, ExploreAdListener listener) {
        super(rootView, ctx, adPlatConfig, adzConfig, listener);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (tpNative != null){
            tpNative.onDestroy();
        }
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
            if (bannerLayout.getParent() != null){
                ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // adIdVals holds the app key at index 0 and the placement id at index 1; fewer than two
        // entries fails the request.
        String[] ads = adPlatConfig.adIdVals.split(",");
        if (ads.length < 2) {
            return false;
        }

        String appKey = ads[0];
        String pId = ads[1];

        log("appkey : " + appKey);
        log("pid : " + pId);
        // The context must be an Activity that is not finishing, because it is cast to Activity
        // for TPNative and for showing.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if(!TradPlusSdkManager.getInstance().isInit()){
            // Starts SDK init with the app key and fails this request; a load is made only once
            // isInit reports true.
            TradPlusSdkManager.getInstance().initSDK(ctx,appKey,null);
            return false;
        }

        log("start load");
        // Cleared before the load so that a price from an earlier ad is not reported if this load
        // fails or carries no ecpm.
        ecpm=0;
        tpNative = new TPNative((Activity) ctx, pId);
        tpNative.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo, TPBaseAd tpBaseAd) {
                if (tpAdInfo == null){
                    // A load callback without ad info is treated as a failure with code -999.
                    notifyRequestAdFail(-999, "");
                    return;
                }
                log(" onAdLoaded" + " " + "adSourceName " + tpAdInfo.adSourceName + " " + "adSourceId " + tpAdInfo.adSourceId + " ecpm "
                        + tpAdInfo.ecpm+ " isBiddingNetwork "+ tpAdInfo.isBiddingNetwork);


                // The ecpm string is parsed and divided by 1000, e.g. "2.5" gives 0.0025, which
                // becomes the reported price.
                ecpm=CommonStringUtil.parseDouble(tpAdInfo.ecpm,0.0)/1000;
                // In bidding mode a price of 0 or below cannot be bid, so the load is reported as
                // failed; outside bidding the price is not reported.
                if(isBidding()){
                    if(ecpm>0){
                        notifyRequestAdSuccess(ecpm);
                    }else{
                        notifyRequestAdFail(-999, "");
                    }
                }else{
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                String des = " onAdLoadFailed 请求失败" + " " + "code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
                log(des);
                notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                log(" onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                log(" onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                log(" onAdShowFailed" + " " + tpAdError.getErrorMsg());
                notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
            }

            @Override
            public void onAdVideoStart(TPAdInfo tpAdInfo) {
                log(" onAdVideoStart ");
            }

            @Override
            public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                log(" onAdVideoEnd ");
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                log(" onAdClosed ");
            }
        });
        tpNative.loadAd();
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(ctx==null || ((Activity)ctx).isFinishing()){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rendering builds and adds views, which is why it runs on the UI thread.
                renderBannerView();
            }
        });
    }
    private void renderBannerView() {
        log(" renderBannerView");
        // Each of these checks stops the render quietly, so no show or show error is reported when
        // the ad, its base ad or its view is missing.
        if (tpNative == null) {
            return;
        }
        TPCustomNativeAd tpCustomNativeAd = tpNative.getNativeAd();
        log("tpNative getNativeAd " + tpCustomNativeAd);
        if (tpCustomNativeAd == null) {
            return;
        }
        TPBaseAd tpBaseAd = tpCustomNativeAd.getNativeAd();
        log("tpCustomNativeAd getNativeAd " + tpBaseAd);
        if (tpBaseAd == null) {
            return;
        }
        log("tpBaseAd getNativeAdType " + tpBaseAd.getNativeAdType());
        final TPNativeAdView nativeAdView = tpCustomNativeAd.getNativeAdView();
        log("tpCustomNativeAd getNativeAdView " + nativeAdView);
        if (nativeAdView == null) {
            return;
        }
        // These lines only log the asset fields; rendering uses title, subtitle, call to action
        // and media view.
        log("getTitle " + nativeAdView.getTitle());
        log("getSubTitle " + nativeAdView.getSubTitle());
        log("getCallToAction " + nativeAdView.getCallToAction());
        log("getMediaView " + nativeAdView.getMediaView());
        log("getMainImage " + nativeAdView.getMainImage());
        log("getMainImageUrl " + nativeAdView.getMainImageUrl());
        log("getAdChoiceUrl " + nativeAdView.getAdChoiceUrl());
        log("getAdChoiceImage " + nativeAdView.getAdChoiceImage());
        log("getAdChoiceView " + nativeAdView.getAdChoiceView());
        log("getAspectRatio " + nativeAdView.getAspectRatio());

        // Layout handed to the builder as the native ad layout; the built view is what TradPlus
        // later receives through createAdLayoutView.
        final RelativeLayout layout =  new RelativeLayout(ctx);
        final NativeBannerView.NativeBannerViewBuilder nativeBannerViewBuilder = new NativeBannerView.NativeBannerViewBuilder();
        nativeBannerViewBuilder.setRenderType(1);
        nativeBannerViewBuilder.setNativeAdLayout(layout);
        nativeBannerViewBuilder.setMediaView(nativeAdView.getMediaView());
        nativeBannerViewBuilder.setTitle( nativeAdView.getTitle());
        nativeBannerViewBuilder.setDesc( nativeAdView.getSubTitle());
        nativeBannerViewBuilder.setCtaText( nativeAdView.getCallToAction());
        nativeBannerViewBuilder.setMediaLayoutType(3);
        nativeBannerViewBuilder.setFixType(1);
        nativeBannerViewBuilder.setRatio(1.9138756F);
        NativeBannerView nativeBannerView = nativeBannerViewBuilder.build(ctx);
        nativeBannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView nativeBannerView) {
                log("onRenderSuccess");
                // A fresh container for each render; the field is overwritten, so
                // onFinishClearCache only detaches the latest one.
                bannerLayout = new RelativeLayout(ctx);
                // TradPlus calls createAdLayoutView to get the view to show, and the setters
                // register which child views carry the title, subtitle and call to action.
                tpCustomNativeAd.showAd(bannerLayout, new TPNativeAdRender() {
                    @Override
                    public ViewGroup createAdLayoutView() {
                        log("createAdLayoutView");
                        // Registers the media view as clickable.
                        getClickViews().add(nativeAdView.getMediaView());
                        setTitleView(nativeBannerView.getTitleView(), true);
                        setSubTitleView(nativeBannerView.getDescView(), true);
                        setCallToActionView(nativeBannerView.getCallToActionView(), true);
                        return nativeBannerView;
                    }
                }, "");
                log("addAdView");
                // The container is added right after showAd; the show itself is reported later
                // from onAdImpression.
                addAdView(bannerLayout);
            }

            @Override
            public void onRenderFail(String error) {
                log("onRenderFail: " + error);
                // A render failure is reported as a show error with code -999 and the renderer's
                // message.
                notifyShowAdError(-999, error);
            }
        });

    }
    private void log(String msg) {
        String tag;
        // The log tag tells bidding requests ("C2S") apart from plain ones.
        if(isBidding()){
            tag = this.adPlatConfig.platId + "------Tradplus C2S NativeBanner ";
        }else{
            tag = this.adPlatConfig.platId + "------Tradplus NativeBanner ";
        }
        LogUtil.LogDByDebug(tag + msg);
    }

}
