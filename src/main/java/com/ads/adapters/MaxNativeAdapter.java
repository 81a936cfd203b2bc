/*
 * Loads one AppLovin MAX native ad and shows it as a banner through a NativeBannerView template.
 * startRequestAd needs MaxSdkManager to be initialized; otherwise it starts init and refuses. When
 * ready, it builds a MaxNativeAdLoader whose listener records the revenue as ecpm, keeps the ad in
 * loadedNativeAd and marks exchange wins in extraReportParameter. renderBannerView then renders
 * the template, binds a MaxNativeAdView to its view ids, renders the ad into it and reports
 * success with the price. startShowAd adds that view; onFinishClearCache removes it and destroys
 * the ad and loader.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.common.common.utils.CommonStringUtil;
import com.jh.bean.MaxPriceBean;
import com.jh.utils.MaxPriceHelper;
import com.jh.utils.NetworkUtil;
import com.jh.view.NativeBannerView;

import ad.callback.AdShowListener;
import config.AdConfig2;
import config.AdzConfig;

import java.util.HashMap;

public class MaxNativeAdapter extends BannerAdapterBase {

    public static final int ADPLAT_C2S_ID = 145;
    private MaxNativeAdLoader nativeAdLoader;
    private MaxNativeAdView maxNativeAdView;
    private MaxAd loadedNativeAd;
    private String mPid;
    /**
     * Reset to 0 at each request and set to the ad's revenue on load; getSDKPrice reads it.
     */
    private double ecpm = 0.0;
    /**
     * Cleared at each request and filled only for exchange wins; getExtraReportParameter returns
     * this same map instance.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public MaxNativeAdapter(ViewGroup rootView, Context ctx,
                            AdConfig2 adPlatConfig, AdzConfig adzConfig,
                            AdShowListener listener) {
        super(rootView, ctx, adPlatConfig, adzConfig, listener);
    }

    /**
     * The binder maps each MAX asset (media, title, body, icon, options, call to action) to the
     * view id the rendered template exposes, so the ad fills that layout.
     */
    private MaxNativeAdView createNativeAdView(NativeBannerView nativeBannerView) {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(nativeBannerView)
                .setMediaContentViewGroupId(nativeBannerView.getMediaViewResId())
                .setTitleTextViewId(nativeBannerView.getTitleResId())
                .setBodyTextViewId(nativeBannerView.getDescResId())
                .setIconImageViewId(nativeBannerView.getIconViewResId())
                .setOptionsContentViewGroupId(nativeBannerView.getAdchoiceViewResId())
                .setCallToActionButtonId(nativeBannerView.getActionResId())
                .build();
        return new MaxNativeAdView(binder, ctx);
    }

    /**
     * The body is empty, so every log call in this class has no effect.
     */
    private void log(String msg) {
    }

    /**
     * The native assets are read from the loadedNativeAd field and the price data from ad;
     * onNativeAdLoaded sets both from the same object just before calling this.
     */
    private void renderBannerView(double costs, MaxAd ad) {
        MaxNativeAd nativeAd = loadedNativeAd.getNativeAd();
        NativeBannerView.NativeBannerViewBuilder nativeBannerViewBuilder = new NativeBannerView.NativeBannerViewBuilder();
        FrameLayout nativeAdLayout = new FrameLayout(ctx);
        // The template's ratio comes from the ad's media aspect ratio so the layout is sized to
        // the media.
        NativeBannerView nativeBannerView = nativeBannerViewBuilder
                .setRenderType(2)
                .setNativeAdLayout(nativeAdLayout)
                .setMediaLayoutType(3)
                .setFixType(2)
                .setRatio(nativeAd.getMediaContentAspectRatio())
                .build(ctx);

        nativeBannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderFail(String msg) {
                log("onRenderFail ");
                notifyRequestAdFail(-999, msg);
            }

            @Override
            public void onRenderSuccess(NativeBannerView bannerView) {
                log("onRenderSuccess ");
                MaxNativeAdView maxNativeAdView = createNativeAdView(bannerView);
                MaxNativeAdapter.this.maxNativeAdView = maxNativeAdView;
                // Rendering is asynchronous, so onFinishClearCache may have nulled the loader or
                // ad by now; the request then fails instead of rendering.
                if (nativeAdLoader == null || loadedNativeAd == null || rootView == null) {
                    notifyRequestAdFail(-999, "");
                    return;
                }
                // The ad is rendered into the view before success is reported, so startShowAd
                // finds a filled view.
                nativeAdLoader.render(maxNativeAdView, loadedNativeAd);
                notifyRequestAdSuccess(costs);
                MaxPriceHelper maxPriceHelper = MaxPriceHelper.getInstance();
                // The price bean is built from the ad's revenue; its winning platform and
                // second-bid prices are stored for later reporting.
                MaxPriceBean maxPriceBean = maxPriceHelper.getMaxPriceBean(
                        ad, adzConfig, isBidding(), getMaxPricePlatId(null),
                        getMaxPriceAdzPlat(null), ad.getRevenue());
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), ad.getNetworkPlacement(), mPid);
            }
        });
    }

    // Ads won through the AppLovin exchange are reported under the exchange platform id
    private void setBidPlatformId(String networkName) {
        if (NetworkUtil.isMaxApplovinExchange(networkName)) {
            // getMaxExchangePlatId() is reported as the platform, with this adapter's platId kept
            // as the parent.
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 146;
    }

    @Override
    public boolean startRequestAd() {
        // An exchange marking from the previous ad must not carry into this request.
        extraReportParameter.clear();
        String[] adIds = adPlatConfig.adIdVals.split(",");
        // An adIdVals of only commas, such as ",", splits to zero entries.
        if (adIds.length < 1) return false;
        mPid = adIds[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // When InitAtRequest() returns false, the request is refused outright.
        if (!MaxSdkManager.getInstance().InitAtRequest()) {
            return false;
        }
        // An uninitialized SDK triggers init with the "max" mediation provider and no callback.
        // This request is refused, and a later one can proceed once init completes.
        if (!MaxSdkManager.getInstance().isInit()) {
            MaxSdkManager.getInstance().setMediationProvider("max");
            MaxSdkManager.getInstance().initSDK(ctx, "", null);
            return false;
        }
        ecpm = 0;
        // A new loader is created on each request and replaces the field.
        nativeAdLoader = new MaxNativeAdLoader(mPid);
        nativeAdLoader.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId,
                                              @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdClicked(MaxAd ad) {
                log(" onNativeAdClicked ");
                // Both clicks and loads pass the MaxAd to AdReport's recordAd.
                AdReport.ReportHelper.getInstance().recordAd(ad);
                notifyClickAd();
            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
                log(" onNativeAdExpired ");
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                log(" onNativeAdLoadFailed error" + error.getMessage());
                // The SDK's own error code and message are passed through unchanged.
                notifyRequestAdFail(error.getCode(), error.getMessage());
            }

            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView maxNativeAdView, MaxAd ad) {
                log("onNativeAdLoaded MaxNativeAdView " + maxNativeAdView + " MaxAd " + ad);
                if (ad == null) {
                    notifyRequestAdFail(-999, "");
                    return;
                }
                AdReport.ReportHelper.getInstance().recordAd(ad);
                String precision = ad.getRevenuePrecision();
                // The auction revenue becomes this ad's ecpm and is passed on as the success
                // price.
                ecpm = ad.getRevenue();
                String networkName = ad.getNetworkName();
                log("Max auction success price " + ecpm + " network " + networkName + " getRevenuePrecision " + precision);

                // renderBannerView reads this field, so it must be set before the call.
                loadedNativeAd = ad;

                setBidPlatformId(networkName);

                renderBannerView(ecpm, ad);
            }
        });
        // The floor price is applied before loadAd so it affects this auction.
        if (nativeAdLoader != null) {
            backFloorPriceToMax(nativeAdLoader);
            nativeAdLoader.loadAd();
        }
        return true;
    }

    // Passes the floor price to Max when the SetMaxIdPrice switch is "1"
    public void backFloorPriceToMax(MaxNativeAdLoader mNativeAdLoader) {
        // Only a value of "1" sends the floor; any other value leaves the loader unchanged.
        String setMaxIdPrice = CommonStringUtil.getString(adzConfig.customParams.get("SetMaxIdPrice"),"0");
        if (TextUtils.equals(setMaxIdPrice, "1")) {
            MaxBannerHelper.setNativeBackFloorPriceToMax(mNativeAdLoader, getBidOrWfFloorPrice());
        }
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int price) {
        HashMap<String, Object> extraCreativeInfo = new HashMap<>();
        AdReport.ReportHelper reportHelper = AdReport.ReportHelper.getInstance();
        reportHelper.fillExtraCreativeInfo(extraCreativeInfo, mPid, price);
        // A map left empty by fillExtraCreativeInfo is returned as null.
        return extraCreativeInfo.isEmpty() ? null : extraCreativeInfo;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public void startShowAd() {
        log("startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Both a loaded ad and a successfully rendered view are needed; otherwise nothing is shown
        // or reported.
        if (loadedNativeAd == null || maxNativeAdView == null) {
            return;
        }
        notifyShowAd();
        addAdView(maxNativeAdView);
    }

    @Override
    public double getSDKPrice() {
        // A zero, negative or NaN ecpm is returned as 0, because !(x > 0) is true for all of them;
        // for example, ecpm -1 gives 0.
        return !(this.ecpm > 0) ? 0 : ecpm;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Loader and ad are destroyed whether or not a view was created. The ad is destroyed
        // before its loader.
        if (maxNativeAdView != null) {
            // The view reference is cleared only when it could be removed from rootView.
            if (rootView != null) {
                rootView.removeView(maxNativeAdView);
                maxNativeAdView = null;
            }
        }
        if (nativeAdLoader != null) {
            if (loadedNativeAd != null) {
                nativeAdLoader.destroy(loadedNativeAd);
                loadedNativeAd = null;
            }
            nativeAdLoader.destroy();
            nativeAdLoader = null;
        }
    }
}
