/*
 * Shows a Vungle banner in the adapter's container and maps the banner's callbacks to the shared
 * notifications. startRequestAd reads the app id and placement id. If the SDK is not initialised
 * yet, it starts initialisation and fails the current request, so a banner is only created on a
 * later request. Once a banner exists, startShowAd adds its view on the UI thread, and
 * onFinishClearCache removes it from rootView and releases it.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ad.callback.ExploreAdListener;
import config.AdBidConfig;
import config.AdViewConfig;

import com.jh.utils.LogUtil;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BaseAd;
import com.vungle.ads.VungleAdSize;
import com.vungle.ads.VungleBannerView;
import com.vungle.ads.VungleError;

/**
 * Vungle的banner广告
 *
 */
public class VungleBannerAdapter extends BannerAdapterBase {
    /**
     * VungleBannerAdapter 的ID
     */
    public static final int ADPLAT_ID = 111;
    private String placementId = null;
    /**
     * Created when a request starts loading and nulled by onFinishClearCache; startShowAd adds it
     * only when it is non-null.
     */
    private VungleBannerView adViewAd;
	/**
	 * bannerContainer的构造方法
	 *
	 * @param parent     banner广告容器
	 * @param ctx        上下文
	 * @param adPlatCong 平台对应配置
	 * @param adzConfig  广告位配置
	 * @param adListener 广告回调
	 */
    public VungleBannerAdapter(ViewGroup parent, Context ctx, AdViewConfig adPlatCong, AdBidConfig adzConfig, ExploreAdListener adListener) {
        super(parent, ctx, adPlatCong, adzConfig, adListener);
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // adIdVals is read as "appId,placementId", for example "app1,pl2"; fewer than two parts or
        // an empty part fails the request before any SDK call.
        String[] idStr = adPlatConfig.adIdVals.split(",");
        if (idStr.length < 2) {
            return false;
        }
        String appId = idStr[0];
        placementId = idStr[1];
        log("广告开始 appId：" + appId + " placementId:" + placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }
        // Init is started with no callback and the request returns false, so nothing loads until a
        // later request finds the SDK ready.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, idStr[0], null);
            log(" vungle not init");
            return false;
        }
        adViewAd = new VungleBannerView(ctx, placementId, VungleAdSize.BANNER);
        adViewAd.setAdListener(bannerAdListener);
        // The load result arrives through bannerAdListener; returning true only means loading has
        // started.
        adViewAd.load(null);
        return true;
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
                // A view cleared by onFinishClearCache before this UI-thread run is skipped by the
                // null check.
                if (adViewAd != null) {
                    addAdView(adViewAd);
                }
            }
        });
    }

    /**
     * 当缓存被清理时执行
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        log(" rootView:" + rootView);
        if (adViewAd != null) {
            // The view is detached from rootView before finishAd and listener removal, so a
            // released view does not stay in the layout.
            if (rootView != null) {
                rootView.removeView(adViewAd);
            }
            adViewAd.finishAd();
            adViewAd.setAdListener(null);
            adViewAd = null;
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Vungle Banner " + msg);
    }

    BannerAdListener bannerAdListener = new BannerAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // The creative id falls back to an empty string when no ad object is passed.
            String creativeId = baseAd != null?baseAd.getCreativeId() : "";
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            log("onAdStart ");
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // The show is reported on impression; onAdStart is only logged.
            notifyShowAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            // A playback failure is passed on as a show error with Vungle's own code and message.
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            log("onAdLeftApplication ");
        }
    };

}
