/*
 * Loads one Google Mobile Ads native ad and renders it as a banner through NativeBannerView.
 * startRequestAd builds the placement id and waits for SDK init, then starts an AdLoader.
 * nativeAdLoadedListener checks the ad's assets, binds them to a NativeAdView and sizes the media
 * area through createMediaViewSize. It then renders, and a successful render marks the adapter
 * loaded and reports success. startShowAd adds the rendered view to the container, while
 * adListener reports impressions as shows and at most one click per loaded ad. requestTimeOut sets
 * isTimeOut so that load callbacks arriving later are dropped.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.common.common.utils.DensityUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.jh.view.NativeBannerView.NativeBannerViewBuilder;
import com.jh.view.NativeBannerView.RenderListener;
import q1.AdConfig2;
import q1.AdzConfig;
import ad.callback.AdShowListener;

/**
 * 加载com.google.android.gms广告
 */
public class AdmobNativeBannerAdapter extends BannerAdapterBase2 {
    public static final int ADPLAT_ID = 144;
    /**
     * Guards click reporting so onAdClicked and onAdOpened together report one click per loaded
     * ad; reset when a new ad is bound.
     */
    private boolean mHasBannerClick = false;
    private NativeAd mNativeAd;
    private String mPid;
    /**
     * Set only when rendering succeeds and cleared at the start of every request; isLoaded returns
     * it.
     */
    private boolean isloaded = false;
    /**
     * Set by an impression; onFinishClearCache destroys the ad only when this is true.
     */
    private boolean isShowed = false;
    private NativeAdView nativeAdView;
    private NativeBannerView nativeBannerView;
    public AdmobNativeBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 adConfig, AdzConfig adzConfig, AdShowListener adShowListener) {
        super(viewGroup, context, adConfig, adzConfig, adShowListener);
    }

    /**
     * Receives the loaded ad and turns it into a rendered banner; a missing headline, call to
     * action or media content is reported as a -999 failure instead.
     */
    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(@NonNull NativeAd unifiedNativeAd) {
            log("onNativeAdLoaded");
            // ctx must be an Activity here, since it is cast before the check. Once the request
            // has timed out or the activity is finishing, the ad is ignored and nothing is
            // reported.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("requestNativeAds unifiedNativeAd " + unifiedNativeAd);
            log("requestNativeAds unifiedNativeAd.getImages() " + unifiedNativeAd.getImages());
            log("requestNativeAds unifiedNativeAd.getHeadline() " + unifiedNativeAd.getHeadline());
            log("requestNativeAds unifiedNativeAd.getIcon() " + unifiedNativeAd.getIcon());
            log("requestNativeAds unifiedNativeAd.getCallToAction() " + unifiedNativeAd.getCallToAction());
            log("requestNativeAds unifiedNativeAd.getBody() " + unifiedNativeAd.getBody());

            if (unifiedNativeAd.getMediaContent() != null) {
                log("mediaView hasVideoContent " + unifiedNativeAd.getMediaContent().hasVideoContent());
                log("mediaView getAspectRatio " + unifiedNativeAd.getMediaContent().getAspectRatio());
                log("mediaView getMainImage " + unifiedNativeAd.getMediaContent().getMainImage());
            }

            // Headline and call to action are required because they fill the title and action
            // views. A missing body is allowed, because the description falls back to the
            // headline.
            if (unifiedNativeAd.getHeadline() == null) {
                log("requestNativeAds unifiedNativeAd.getHeadline() is null");
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }
            if (unifiedNativeAd.getCallToAction() == null) {
                log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }

            // Required because createMediaViewSize reads the media content's aspect ratio without
            // a null check.
            if (unifiedNativeAd.getMediaContent() == null) {
                log("requestNativeAds unifiedNativeAd.getMediaContent() is null");
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }

            log("requestNativeAds success");
            // From here on, mNativeAd is the same object as unifiedNativeAd. createMediaViewSize
            // relies on this when it reads the image list. An earlier ad kept unshown is
            // destroyed first.
            if (mNativeAd != null) {
                mNativeAd.destroy();
            }
            mNativeAd = unifiedNativeAd;
            mHasBannerClick = false;

            // The same MediaView and text views are registered on the NativeAdView and passed to
            // the builder, so the views that get rendered are the ones bound to the ad as its
            // assets.
            nativeAdView = new NativeAdView(ctx);
            MediaView mediaView = new MediaView(ctx);
            mediaView.setMediaContent(mNativeAd.getMediaContent());
            nativeAdView.setMediaView(mediaView);
            TextView title = new TextView(ctx);
            nativeAdView.setHeadlineView(title);
            TextView desc = new TextView(ctx);
            nativeAdView.setBodyView(desc);
            TextView actionview = new TextView(ctx);
            nativeAdView.setCallToActionView(actionview);

            nativeAdView.setNativeAd(mNativeAd);
            // Checked again after binding; if the request timed out meanwhile, the banner is never
            // built and no result is reported.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // adzConfig must be an AdConfig2, since it is cast to read bannerType;
            // TextUtils.isEmpty treats both a null and an empty body as missing.
            NativeBannerViewBuilder builder = new NativeBannerViewBuilder()
                    .setRenderType(1)
                    .setNativeAdLayout(nativeAdView)
                    .setMediaView(mediaView)
                    .setTitle(mNativeAd.getHeadline()).setTitleView(title)
                    .setDesc(TextUtils.isEmpty(mNativeAd.getBody()) ? mNativeAd.getHeadline() : mNativeAd.getBody()).setDescView(desc)
                    .setCtaText(mNativeAd.getCallToAction()).setActionView(actionview)
                    .setBannerType(((AdConfig2) adzConfig).bannerType);

            //按素材宽高比或主图确定mediaView尺寸
            nativeBannerView = createMediaViewSize(builder, unifiedNativeAd);

            nativeBannerView.render(new RenderListener() {
                @Override
                public void onRenderSuccess(NativeBannerView bannerView) {
                    notifyRequestAdSuccess();
                    isloaded = true;
                }

                @Override
                public void onRenderFail(String reason) {
                    log("render fail");
                    notifyRequestAdFail(-999, reason);
                }
            });

        }
    };

    /**
     * Picks one of three media layouts. A positive aspect ratio, e.g. 1.91, gives layout type 3
     * with that ratio. Otherwise the main image, or else the first image in the list, gives layout
     * type 0 with that drawable. With no drawable at all, layout type 2 gets a fixed width from
     * DensityUtils.dpsS(ctx, 100).
     */
    private NativeBannerView createMediaViewSize(NativeBannerViewBuilder builder, NativeAd unifiedNativeAd) {
        NativeBannerView bannerView;
        if (unifiedNativeAd.getMediaContent().getAspectRatio() > 0) {
            bannerView = builder.setMediaLayoutType(3).setFixType(2).setRatio(unifiedNativeAd.getMediaContent().getAspectRatio()).build(ctx);
        } else {
            Drawable drawable = unifiedNativeAd.getMediaContent().getMainImage();
            if (drawable == null) {
                // The image list is filled because the request asks for multiple images and for
                // image assets to be loaded rather than returned as URLs.
                if (mNativeAd.getImages() != null) {
                    if (mNativeAd.getImages().size() > 0) {
                        drawable = mNativeAd.getImages().get(0).getDrawable();
                    }
                }
            }
            if (drawable != null) {
                bannerView = builder.setMediaLayoutType(0).setFixType(2).setMainDrawable(drawable).build(ctx);
            } else {
                bannerView = builder.setMediaLayoutType(2).setMediaW(DensityUtils.dpsS(ctx, 100.0f)).setFixType(1).build(ctx);
            }
        }
        return bannerView;
    }

    /**
     * Reports SDK events for the loaded ad. Load success is not reported here, since it waits for
     * rendering in nativeAdLoadedListener.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdClicked() {
            log("onAdClicked");
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Late failures after a timeout are dropped; otherwise the SDK's error code and
            // message are passed on unchanged.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("FailedToLoad = " + loadAdError.getCode());
            notifyRequestAdFail(loadAdError.getCode(),loadAdError.getMessage());
        }

        @Override
        public void onAdImpression() {
            //banner 曝光就是展示事件
            log("onAdImpression");
            notifyShowAd();
            isShowed = true;
        }

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        @Override
        public void onAdOpened() {
            log("Opened");
            // Opening counts as a click and shares the same flag, so a click followed by an open
            // reports only once.
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }
    };

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Only an ad that made an impression is destroyed and reported closed. Otherwise the ad is
        // kept until the next load replaces it, and no close is sent.
        if (mNativeAd != null && isShowed) {
            mNativeAd.destroy();
            mNativeAd = null;
            isShowed = false;
            notifyCloseAd();
        }
    }

    @Override
    public void onPause() {
        //暂不处理
    }

    @Override
    public void onResume() {
        //暂不处理
    }


    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // Set before finish() so any load callback that arrives afterwards returns early; the
        // banner view is told too, if it has been built.
        isTimeOut = true;
        if (nativeBannerView != null) {
            nativeBannerView.setTimeOut();
        }
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // Cleared first so isLoaded stays false until this request renders a new banner.
        isloaded = false;
        isShowed = false;
        log("广告开始");
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : " + ids);
        if (ids.length >= 2) {
            mPid = ids[0] + "," + ids[1];
            log("pid : " + mPid);
        } else {
            return false;
        }
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log("start request");
        MintegralS2SSdkManager.getInstance().initSDK(ctx, "", new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object o) {
                // Video starts muted. The options below request landscape media, several images
                // and downloaded image assets, which createMediaViewSize relies on for its
                // drawable fallback.
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                AdLoader.Builder builder = new AdLoader.Builder(ctx, mPid);
                builder.forNativeAd(nativeAdLoadedListener)
                        .withAdListener(adListener)
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .setReturnUrlsForImageAssets(false)
                                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)//视频宽高比
                                .setVideoOptions(videoOptions)                  //设置视频后的参数
                                .setRequestMultipleImages(true)
                                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT) //设置ad广告位置
                                .build());
                AdLoader adLoader = builder.build();
                AdRequest adRequest = getRequest(ctx);

                adLoader.loadAd(adRequest);
            }

            @Override
            public void onInitFail(Object o) {
                // An init failure is reported like a load failure, with code -999.
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    @Override
    public int getCostomSkipOutTime() {
        return 10000;
    }

    @Override
    public void startShowAd() {
        // Full width, wrap-content height, centred. nativeBannerView is assigned only in the load
        // callback, so this follows a successful load.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addAdView(nativeBannerView, layoutParams);
    }

    private AdRequest getRequest(Context ctx) {
        // Builds the request through AdmobManager, passing null as the second argument and the
        // joined id.
        return AdmobManager.getInstance().getRequest(ctx, null, mPid);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(this.adPlatConfig.platId + "------A4g Collasp Native Banner " + msg);
    }
}
