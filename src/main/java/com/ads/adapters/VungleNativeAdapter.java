/*
 * Loads a Vungle native ad and renders it through a self-built NativeAdContainer. startRequestAd
 * checks the "appId,placementId" config, starts SDK init if needed, and posts the load to the UI
 * thread. adListener maps Vungle callbacks to the base adapter's notify methods. startShowAd
 * builds views from the loaded ad's text and a MediaView, renders them into rootView and registers
 * them for interaction on success; closing the container clears the cache and then notifies close.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import config.AdBidConfig;
import config.AdConfigParams;
import ad.callback.AdStatusListener;

public class VungleNativeAdapter extends BaseAdAdapter {
    public final static int ADPLAT_ID = 196;
    private static final String TAG = "------Vungle Native Ad ";
    /**
     * Set by startRequestAd and read later by loadAd on the UI thread.
     */
    private String placementId;
    /**
     * Replaced by a new instance on every load, and read by rendering and cleanup.
     */
    private NativeAd mNativeAd;
    private NativeAdContainer natGameAdContainer;

    public VungleNativeAdapter(RelativeLayout rootView, Context ctx, AdConfigParams cfg, AdBidConfig bidConfig, AdStatusListener listener) {
        super(rootView, ctx, cfg, bidConfig, listener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean startRequestAd() {
        // Expects "appId,placementId"; fewer than two entries fail the request, and extra entries
        // are ignored.
        String[] platStrs = adPlatConfig.adIdVals.split(",");
        if (platStrs.length < 2) {
            return false;
        }
        String appId = platStrs[0];
        placementId = platStrs[1];
        log("广告开始"+" appId："+appId+" placementId:"+placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }
        // ctx is cast to Activity, so it must be an Activity.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // If the SDK is not initialised, init is started and this request fails; a later request
        // loads once init is done.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, platStrs[0], null);
            log(" vungle not init");
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
        return true;
    }


    private void loadAd() {
        mNativeAd = new NativeAd(ctx, placementId);
        mNativeAd.setAdListener(adListener);
        mNativeAd.load(null);
    }


    @Override
    public void startShowAd(NativeAdContainer.AdShowParams adShowParams) {
        //渲染自定义广告
        log(" startShowAd natGameAdLimitSize "+adShowParams);
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderNatGameAdView(adShowParams);
            }
        });
    }


    private void renderNatGameAdView(NativeAdContainer.AdShowParams adShowParams) {
        // Render only after a load has created mNativeAd, and only while the Activity is alive.
        if (mNativeAd == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // 使用控件创建自渲染广告的容器
        FrameLayout frameLayout = new FrameLayout(ctx);
        MediaView mediaView = new MediaView(ctx);
        TextView textTitle = new TextView(ctx);
        textTitle.setText(mNativeAd.getAdTitle());
        // Stays null when the ad has no body text, and null is then passed to setDescView.
        TextView textBody = null;
        if (!TextUtils.isEmpty(mNativeAd.getAdBodyText())) {
            textBody = new TextView(ctx);
            textBody.setText(mNativeAd.getAdBodyText());
        }
        TextView callBtn = new TextView(ctx);
        callBtn.setText(mNativeAd.getAdCallToActionText());
        // 创建自渲染广告的容器
        natGameAdContainer = new NativeAdContainer.NativeAdContainerBuilder()
                .setNativeAdLayout(frameLayout)
                .setCloseButtonLocation(9)
                .setImageView(mediaView)
                .setTitleView(textTitle)
                .setDescView(textBody)
                .setActionView(callBtn)
                .build();
        //渲染自定义广告
        natGameAdContainer.render((Activity) ctx, adShowParams, new NativeAdContainer.NativeAdRenderListener() {
            @Override
            public void onRenderSuccess(NativeAdContainer.NativeAdContainerBuilder builder) {
                log(" onRenderSuccess ");
                // 自渲染和SDK渲染的适配对接
                mNativeAd.registerViewForInteraction(frameLayout, mediaView, null, builder.getClickView());
            }

            @Override
            public void onRenderFailure() {
                log(" onRenderFailure ");
                notifyShowAdError(-999, " onRenderFailure ");
            }

            @Override
            public void close() {
                // The cache is cleared before close is notified, so listeners see the views
                // already torn down.
                onFinishClearCache();
                notifyCloseAd();
            }
        }, rootView);
    }


    NativeAdListener adListener = new NativeAdListener() {

        public void onAdStart(@NonNull BaseAd baseAd) {
            log(" onAdStart ");
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log(" onAdImpression ");
            // The impression callback, not the render callback, is what reports the show.
            notifyShowAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log(" onAdEnd ");
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log(" onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            log(" onAdLeftApplication ");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            //广告加载失败
            log(" onAdFailedToLoad " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            notifyShowAdError(adError.getCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            //广告加载成功
            if (isTimeOut) {
                return;
            }
            log(" onAdLoaded ");
            // An empty creative id is used when baseAd is null.
            String creativeId = baseAd != null ? baseAd.getCreativeId() : "";
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

    };

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Cleanup is skipped entirely when the Activity is finishing, so the container and views
        // are not released here in that case.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // View teardown runs on the UI thread; each object is checked because a show may
                // never have happened.
                if (natGameAdContainer != null) {
                    natGameAdContainer.destory();
                }
                if (mNativeAd != null) {
                    mNativeAd.unregisterView();
                }
            }
        });
    }

}
