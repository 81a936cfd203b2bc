/*
 * Loads a Unity Ads 320x50 banner and hands it to the base class for display. While the SDK is not
 * initialized, startRequestAd only starts init and returns false. Later calls create and load a
 * BannerView that carries the listener built in the constructor. onBannerLoaded stores the loaded
 * view, and startShowAd adds that view on the UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.jh.utils.LogUtil;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import config.AdConfig2;
import config.AdzConfig;
import ad.callback.ExploreAdListener;

public class UnityBannerAdapter extends BannerAdapterBase {

    public final static int ADPLAT_ID = 642;//平台id

    /**
     * Second entry of adIdVals, set on each request.
     */
    private String placementId = null;
    /**
     * The view being requested; onFinishClearCache detaches and destroys it.
     */
    private BannerView mBannerView;
    private BannerView.IListener mUnityBannerListener;

    /**
     * The view reported by the loaded callback; startShowAd adds only this one.
     */
    private BannerView loadAdView;


    public UnityBannerAdapter(ViewGroup container, Context context, AdConfig2 platConfig, AdzConfig adzConfig, ExploreAdListener listener) {
        super(container, context, platConfig, adzConfig, listener);
        // Built once, and the same listener instance is attached to each BannerView created in
        // startRequestAd.
        mUnityBannerListener = new BannerView.Listener() {
            @Override
            public void onBannerLoaded(BannerView bannerAdView) {
                if (bannerAdView == null) return;
                log("onUnityBannerLoaded 请求成功:");
                loadAdView = bannerAdView;

                notifyRequestAdSuccess();
            }

            @Override
            public void onBannerClick(BannerView bannerAdView) {
                log("onUnityBannerClick :");
                notifyClickAd();
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                log("onUnityBannerUnloaded :");
                // The error enum's ordinal is used as the numeric code, so the value depends on
                // the enum's declaration order.
                notifyRequestAdFail(errorInfo.errorCode.ordinal(), errorInfo.errorMessage);
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerAdView) {
                log("onBannerLeftApplication :");
                // Leaving the application is reported the same way as a click.
                notifyClickAd();
            }

            @Override
            public void onBannerShown(BannerView bannerAdView) {
                log("onBannerShown :");
                notifyShowAd();
            }
        };

    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Unity Banner ";
        LogUtil.LogDByDebug(tag + msg);
    }


    @Override
    public void onFinishClearCache() {
        if (mUnityBannerListener != null) {
            mUnityBannerListener = null;
        }
        if (mBannerView != null) {
            // The listener is detached before destroy so the destroyed view sends no more
            // callbacks here.
            mBannerView.setListener(null);
            mBannerView.destroy();
            mBannerView = null;
        }
        if (loadAdView != null) {
            loadAdView = null;
        }
    }


    @Override
    public boolean startRequestAd() {

        // Expects "appId,placementId"; fewer than two entries fail the request.
        String[] strIds = adPlatConfig.adIdVals.split(",");
        if (strIds.length < 2) {
            return false;
        }
        String appId = strIds[0];
        placementId = strIds[1];

        // This call only starts init and returns false; the banner is requested on a later call.
        if (!UnityAdsInitManager.getInstance().isInit()) {
            UnityAdsInitManager.getInstance().initSDK(ctx, appId, null);
            return false;
        }


        log("广告开始请求 " + ("placementId:" + placementId));

        // ctx must be an Activity; the size is fixed at 320x50.
        mBannerView = new BannerView((Activity) ctx, placementId, new UnityBannerSize(320, 50));
        mBannerView.setListener(mUnityBannerListener);
        mBannerView.load();

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing is added if no banner has loaded yet.
                    if (loadAdView != null) {
                        addAdView(loadAdView);
                    }
                }
            });
        }
    }
}
