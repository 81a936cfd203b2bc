/*
 * Loads a single Mintegral native campaign and presents it as a banner built with
 * NativeBannerView. startRequestAd reads appId, appKey and unitId from the comma-separated config
 * and needs MintegralSdkManager to be initialized. loadBannerAd then replaces the MBNativeHandler
 * on the UI thread and loads. mNativeAdListener checks the campaign, builds and renders the
 * banner, and sets isloaded once rendering succeeds. startShowAd registers the banner with the
 * handler and adds it. The impression callback sets isShowed, which decides whether
 * onFinishClearCache releases the handler.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import callback.BannerShowListener;
import config.AdConfig2;
import config.AdzConfig;

import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

public class MintegralNativeBannerAdapter2 extends BannerAdapterBase2 {

    private MBNativeHandler mMBNativeHandler;
    public static final int ADPLAT_ID = 821;
    private static final String TAG = "------Mintegral Native Banner ";

    /**
     * Positions within adIdVals: "a,b,c" gives appId a, appKey b and unitId c; ONLINE_CONFIG_SIZE
     * is the minimum number of entries.
     */
    private static final int ONLINE_CONFIG_APPID = 0;
    private static final int ONLINE_CONFIG_APPKEY = 1;
    private static final int ONLINE_CONFIG_UNITID = 2;
    private static final int ONLINE_CONFIG_SIZE = 3;
    /**
     * Becomes true only after the banner renders successfully; isLoaded returns it.
     */
    private boolean isloaded = false;
    private Campaign campaign;
    /**
     * Set by the impression callback and cleared when the handler is released.
     */
    private boolean isShowed = false;
    private NativeBannerView mNativeBannerView;

    public MintegralNativeBannerAdapter2(ViewGroup rootView, Context context, AdConfig2 adConfig,
                                         AdzConfig adzConfig, BannerShowListener listener) {
        super(rootView,context,adConfig,adzConfig,listener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Both flags are reset so state from the previous ad does not leak into this request.
        isloaded = false;
        isShowed = false;
        String adIds[] = adPlatConfig.adIdVals.split(",");
        // Fewer than three entries, such as "a,b", refuses the request.
        if (adIds.length < ONLINE_CONFIG_SIZE) {
            return false;
        }
        String appId = adIds[ONLINE_CONFIG_APPID];// appid
        String appKey = adIds[ONLINE_CONFIG_APPKEY];// appkey
        String unitid = adIds[ONLINE_CONFIG_UNITID];// unitid

        log(" unitid: " + unitid);

        // appKey is not checked here; it reaches the SDK only inside the full adIdVals passed to
        // initSDK.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitid)
                || ctx == null ||  ((Activity )ctx).isFinishing()) {
            return false;
        }

        if (!MintegralSdkManager.getInstance().isInit()) {
            // Init starts with no callback and this request is refused; a later request loads once
            // the SDK reports init.
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }
        loadBannerAd(unitid);
        return true;
    }

    private void loadBannerAd(final String unitid) {
        log("loadBannerAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ad_num 1 asks for a single campaign, which is all onAdLoaded uses.
                Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitid);
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);

                // Any previous handler is released and its listener cleared before the field is
                // replaced.
                if (mMBNativeHandler != null) {
                    mMBNativeHandler.release();
                    mMBNativeHandler.setAdListener(null);
                }
                mMBNativeHandler = new MBNativeHandler(properties, ctx);

                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // Results arriving after the base class marks a timeout are dropped without any notify
            // call.
            if(isTimeOut){
                return;
            }
            if(ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            if(list == null || list.isEmpty()){
                log("素材加载错误");
                notifyRequestAdFail(-999,"素材加载错误");
                return;
            }
            // Only the first campaign is used, and it must have an app name and an image URL.
            campaign = list.get(0);
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999,"素材加载错误");
                return;
            }
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }
            String title = campaign.getAppName();
            String description = campaign.getAppDesc();
            // A null call-to-action falls back to "look over now".
            String  action = campaign.getAdCall() == null ? "look over now":campaign.getAdCall();
            MBAdChoice adChoice = new MBAdChoice(ctx);
            adChoice.setCampaign(campaign);
            if (!isTimeOut && ctx != null && ! ((Activity )ctx).isFinishing() ) {
                NativeBannerView.NativeBannerViewBuilder builder = new NativeBannerView.NativeBannerViewBuilder();
                // The campaign's title, image, description and call-to-action, with an ad choice
                // view, are passed into the banner template.
                mNativeBannerView = builder.setRenderType(0)
                        .setNativeAdLayout(new RelativeLayout(ctx))
                        .setTitle(title)
                        .setMediaUrl(campaign.getImageUrl())
                        .setDesc(description)
                        .setCtaText(action)
                        .setAdOptionsView(adChoice)
                        .setBannerType(((AdConfig2)adzConfig).bannerType)
                        .build(ctx);
                mNativeBannerView.render(new NativeBannerView.RenderListener() {
                    @Override
                    public void onRenderFail(String msg) {
                        log("onRenderFail: " + msg);
                        notifyRequestAdFail(-999, msg);
                    }
                    @Override
                    public void onRenderSuccess(NativeBannerView bannerView) {
                        log("onRenderSuccess");
                        // Success is reported before isloaded is set, so isLoaded reads false
                        // during that notification.
                        notifyRequestAdSuccess();
                        isloaded = true;
                    }
                });
            }
        }

        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError: " + message);
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyRequestAdFail(-999, message);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
            if (mNativeBannerView != null) {
                // After a click the banner's collasp method is called.
                mNativeBannerView.collasp();
            }
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int adsourceType) {
            log("onLoggingImpression");
            // The SDK's impression counts as the show, and isShowed lets onFinishClearCache
            // release the handler.
            notifyShowAd();
            isShowed = true;
        }
    };


    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        // A handler whose ad was never shown is kept until the next request replaces it. Releasing
        // it also detaches the listener and reports the close.
        if (mMBNativeHandler != null&&isShowed) {
            mMBNativeHandler.release();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            isShowed = false;
            notifyCloseAd();
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        if (mNativeBannerView != null) {
            // The banner built from an earlier load is told about the timeout through setTimeOut.
            mNativeBannerView.setTimeOut();
        }
    }

    @Override
    public void startShowAd() {
        // Showing needs the handler, a built banner and the campaign; registerView binds the
        // campaign to that view before it is added.
        if (mMBNativeHandler != null && mNativeBannerView != null && campaign != null) {
            mMBNativeHandler.registerView(mNativeBannerView, campaign);
            // The banner fills the parent's width, wraps its height and is centered.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(mNativeBannerView, layoutParams);
        }
    }

    /**
     * Pause and resume need no handling in this adapter.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
