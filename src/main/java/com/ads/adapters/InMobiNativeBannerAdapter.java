/*
 * Loads an InMobi native ad and shows it as a banner inside the adapter's root view, reporting
 * each stage through the base adapter's notify methods. startRequestAd reads an app id and a
 * placement id from the platform config. It then creates a fresh InMobiNative on the UI thread and
 * loads it. The shared listener records the creative id, reports success (with a price when
 * bidding) and sets isloaded. startShowAd then builds a NativeBannerView from the ad's title,
 * description, CTA and either its primary view or its icon URL. The isTimeOut flag set by
 * requestTimeOut makes late load callbacks and rendering return early, and onFinishClearCache
 * detaches the view and destroys an ad that has made an impression.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.common.common.utils.DensityUtils;
import com.common.common.utils.CommonStringUtil;
import com.jh.utils.LogUtil;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.jh.view.NativeBannerView;

import config.AdConfig2;
import config.AdPlatConfig;
import listener.AdNativeAdapListener;

import java.util.Map;

public class InMobiNativeBannerAdapter extends BannerAdapterBase2 {
    public final static int ADPLAT_ID = 107;
    public static final int ADPLAT_C2S_ID = 867;

    /**
     * Replaced on every started request, with the previous instance destroyed first; paused and
     * resumed by the lifecycle methods and destroyed on clearing only after an impression.
     */
    private InMobiNative inMobiNative;

    /**
     * Placement id parsed from the second comma-separated config value; read when the native
     * object is created on the UI thread.
     */
    private Long mPid;
    /**
     * Last banner built by render; removed from its parent on clearing and told about time-outs.
     */
    private NativeBannerView nativeBannerView;
    /**
     * Reset at each request start and set only after a load succeeds and, when bidding, carries a
     * positive bid; isLoaded returns it.
     */
    private boolean isloaded = false;
    /**
     * Set by the impression callback; it gates destruction and the close notification in
     * onFinishClearCache.
     */
    private boolean isShowed = false;
    public InMobiNativeBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 adzConfig, AdPlatConfig platConfig, AdNativeAdapListener mAdapterListener) {
        super(viewGroup, context, adzConfig, platConfig, mAdapterListener);
    }

    private void log(String msg) {

        // The log prefix carries the platform id and a label that sets bidding requests apart from
        // plain ones.
        String tag = adPlatConfig.platId + "------Inmobi Native Banner ";
        if (isBidding()) {
            tag = adPlatConfig.platId + "------Inmobi C2S Native Banner ";
        }
        LogUtil.LogDByDebug(tag + msg);
    }

    /**
     * One listener instance is passed to every InMobiNative this adapter creates, so all their
     * callbacks land here and share the adapter's flags.
     */
    private NativeAdEventListener nativeAdEventListener = new NativeAdEventListener() {
        @Override
        public void onAdClicked(@NonNull InMobiNative inMobiNative) {
            super.onAdClicked(inMobiNative);
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdFullScreenDismissed(@NonNull InMobiNative inMobiNative) {
            super.onAdFullScreenDismissed(inMobiNative);
            log("onAdFullScreenDismissed");
            notifyCloseAd();
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiNative inMobiNative, @NonNull AdMetaInfo adMetaInfo) {
            super.onAdFetchSuccessful(inMobiNative, adMetaInfo);
            log("onAdFetchSuccessful: ");
        }

        @Override
        public void onAdImpression(@NonNull InMobiNative inMobiNative) {
            super.onAdImpression(inMobiNative);
            log("onAdImpressed");
            notifyShowAd();
            isShowed = true;
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiNative, inMobiAdRequestStatus);
            // Failures that arrive after a time-out or once the activity is finishing are dropped
            // without being reported.
            if (isTimeOut || ctx ==null || ((Activity) ctx).isFinishing()){
                return;
            }
            log("onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " +inMobiAdRequestStatus.getStatusCode());
            // The error code is the ordinal of the status-code enum, so its number depends on the
            // enum's declaration order.
            notifyRequestAdFail(inMobiAdRequestStatus.getStatusCode().ordinal(), inMobiAdRequestStatus.getMessage());
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative, @NonNull AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiNative, adMetaInfo);
            log(" onAdLoadSucceeded ");
            if (isTimeOut || ctx ==null || ((Activity) ctx).isFinishing()){
                return;
            }
            // The creative id is recorded before success is reported, in both the bidding and the
            // plain path.
            if (adMetaInfo != null){
                String creativeId = adMetaInfo.getCreativeID();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            if (isBidding()){
                if (adMetaInfo!= null && adMetaInfo.getBid()>0){
                    // The bid is divided by 1000 before it is passed on: a bid of 2.5 is reported
                    // as 0.0025.
                    double ecpm = adMetaInfo.getBid() / 1000.0;
                    log("ecpm:" + ecpm);
                    notifyRequestAdSuccess(ecpm);
                }else {
                    // A bidding load without a positive bid counts as a failure and returns before
                    // isloaded is set.
                    notifyRequestAdFail(-999, "bidding price null");
                    return;
                }

            }else {
                notifyRequestAdSuccess();
            }
            isloaded = true;
        }
    };
    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Any exception raised while tearing down is swallowed, so clearing never throws.
        try {

            // The view is detached from whatever parent holds it, whether or not the ad was shown.
            if (nativeBannerView != null ){
                if (nativeBannerView.getParent() != null ){
                    ((ViewGroup)nativeBannerView.getParent()).removeView(nativeBannerView);
                }
            }

            // Only an ad that produced an impression is destroyed and reported closed; a loaded
            // but unshown ad keeps its native object until the next request replaces it.
            if (inMobiNative!= null && isShowed){
                this.inMobiNative.destroy();
                this.inMobiNative = null;
                isShowed = false;
                notifyCloseAd();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        log("onPause");
        if (inMobiNative!= null){
            inMobiNative.pause();
        }
    }

    @Override
    public void onResume() {
        log("onResume");
        if (inMobiNative!= null){
            inMobiNative.resume();
        }
    }

    @Override
    public void receiveBidResult(boolean isWin, double win_price, String loss_reason, Map<String, Object> ext) {
        super.receiveBidResult(isWin, win_price, loss_reason, ext);
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // Set before finish() so any load callback or render that arrives later sees it and
        // returns early.
        isTimeOut = true;
        if (nativeBannerView!= null){
            nativeBannerView.setTimeOut();
        }
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        isloaded = false;
        isShowed = false;
        // At least two comma-separated values are required: "K,42" gives app id "K" and placement
        // "42", and any further values are ignored.
        String[] adInfo = adPlatConfig.adIdVals.split(",");
        if (adInfo.length < 2) {
            return false;
        }
        String appid = adInfo[0];
        String pid = adInfo[1];
        mPid = CommonStringUtil.toLong(pid,0L);
        log( "pid : " + mPid);
        if (TextUtils.isEmpty(appid) || mPid == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // If the SDK is not initialised yet, this call only starts initialisation and reports the
        // request as not started; only a later request can load.
        if (!InMobiInitManager.getInstance().isInit()) {
            InMobiInitManager.getInstance().initSDK(ctx, appid,null);
            return false;
        } else {
            log( "start request");
            ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The old native ad is destroyed before its field is overwritten, and
                            // the new one loads on the UI thread; the result arrives through
                            // nativeAdEventListener.
                            if (ctx != null && nativeAdEventListener != null ){
                                if (inMobiNative != null) {
                                    inMobiNative.destroy();
                                }
                                inMobiNative = new InMobiNative(ctx, mPid, nativeAdEventListener);
                                inMobiNative.load();
                            }
                        }
            });
            // true means only that the load was scheduled, not that an ad arrived.
            return true;
        }
    }

    @Override
    public void startShowAd() {
        // Nothing is shown unless the loaded ad has both a title and a description.
        if (ctx ==null || ((Activity) ctx).isFinishing() || TextUtils.isEmpty(inMobiNative.getAdTitle()) || TextUtils.isEmpty(inMobiNative.getAdDescription())){
            return;
        }

        ((Activity) ctx).runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                render(ctx, inMobiNative);
                            }
                        }
        );

    }

    /**
     * Builds the banner in one of two layouts, then renders it and reports the outcome through the
     * render listener.
     */
    private void render(Context context, InMobiNative nativeAd) {
        RelativeLayout nativeContainer = new RelativeLayout(context);

        // Requests the ad's primary view at a width of 100 dp, converted to pixels by
        // DensityUtils; it becomes the banner's media area.
        View mediaView =
                nativeAd.getPrimaryViewOfWidth(
                        context, nativeContainer, nativeContainer,
                        DensityUtils.dpsS(context, 100));

        log("getAdIconUrl " +nativeAd.getAdIconUrl());

        NativeBannerView bannerView;
        // With a primary view the banner uses render type 1 with that view as media at 100 dp;
        // without one it falls back to render type 0 with the icon URL as media.
        if (mediaView!= null){
            bannerView = new NativeBannerView.NativeBannerViewBuilder()
                    .setRenderType(1)
                    .setNativeAdLayout(nativeContainer)
                    .setMediaView(mediaView)
                    .setTitle(nativeAd.getAdTitle())
                    .setDesc(nativeAd.getAdDescription())
                    .setCtaText(nativeAd.getAdCtaText())
                    .setMediaLayoutType(2)
                    .setMediaW(DensityUtils.dpsS(context, 100))
                    .setFixType(1)
                    .setBannerType(((AdConfig2)adzConfig).bannerType)
                    .build(context);
        }else {
            // With neither a primary view nor an icon URL there is nothing to display, so the
            // request is reported as failed.
            if (TextUtils.isEmpty(nativeAd.getAdIconUrl())){
                notifyRequestAdFail(-999, " bannerView null");
                return;
            }

            bannerView = new NativeBannerView.NativeBannerViewBuilder()
                    .setRenderType(0)
                    .setNativeAdLayout(nativeContainer)
                    .setTitle(nativeAd.getAdTitle())
                    .setDesc(nativeAd.getAdDescription())
                    .setCtaText(nativeAd.getAdCtaText())
                    .setMediaUrl(nativeAd.getAdIconUrl())
                    .setBannerType(((AdConfig2)adzConfig).bannerType)
                    .build(context);
        }

        // A time-out or finishing activity at this point discards the built banner without
        // reporting anything.
        if (isTimeOut || context ==null || ((Activity) context).isFinishing()){
            return;
        }

        // Stored before rendering so requestTimeOut and onFinishClearCache can reach the banner
        // while it renders.
        nativeBannerView = bannerView;
        bannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView bannerAdView) {
                // Bidding requests already reported success with a price at load, so only
                // non-bidding ones report success here as well.
                if (!isBidding()){
                    notifyRequestAdSuccess();
                }
                if (rootView != null && bannerAdView != null){
                    RelativeLayout.LayoutParams nativeBannerParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    nativeBannerParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                    // Any earlier banner in the root view is removed, and the new one is centred
                    // in it.
                    rootView.removeAllViews();
                    rootView.addView(bannerAdView, nativeBannerParams);

                    // A tap anywhere on the banner is passed to the native ad, which reports the
                    // click and opens the landing page.
                    bannerAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            log(" adContainer onClick ");
                            if (nativeAd != null) {
                                nativeAd.reportAdClickAndOpenLandingPage();
                            }
                        }
                    });
                }
            }

            @Override
            public void onRenderFail(String msg) {
                // Render failures are reported as request failures with code -999.
                notifyRequestAdFail(-999, msg);
            }
        });
    }
}
