/*
 * Adapts one Maticoo interstitial placement to the shared interstitial base. A request parses the
 * app ID and placement ID from the config and initializes the SDK through the init manager. Only
 * after that does it register the listener and load. Load, display, click and close events from
 * that listener are forwarded to the base's notify methods. The readiness check, show and cache
 * clearing all key on the placement ID stored by the request, so they assume a request has run
 * first.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.jh.utils.LogUtil;
import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import ad.callback.AdLoadListener;

public class MaticooInterstitialAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_ID =258;
    private final static  String TAG = "------ZMaticoo Interstitial ";
    /**
     * Placement ID taken from the second config value; set in startRequestAd and used as the key
     * for every static InterstitialAd call.
     */
    private String mPid;
    /**
     * Keeps display-failure reporting to at most one report per load cycle; cleared each time a
     * new load starts.
     */
    private boolean isReportShowError =false;

    public MaticooInterstitialAdapter(Context context, config.PlatConfig platConfig,
                                      config.AdzConfig adzConfig, AdLoadListener adLoadListener) {
        super(context, platConfig, adzConfig, adLoadListener);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        InterstitialAd.destroy(mPid);
    }

    @Override
    public boolean isLoaded() {
        return InterstitialAd.isReady(mPid);
    }

    @Override
    public boolean startRequestAd() {
        // The context is cast to Activity, so the adapter expects to be created with an Activity;
        // a finishing one ends the request without loading.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        log("startRequestAd ");

        // Config is a comma list of app ID then placement ID, e.g. "abc,123" gives appid abc and
        // placement 123, while a single value fails here.
        String[] adKeys = adPlatConfig.adIdVals.split(",");
        if (adKeys.length < 2) {
            log("参数配置错误 ");
            return false;
        }

        final String appid = adKeys[0];
        mPid = adKeys[1];

        ZMaticooInitManager.getInstance().initSDK(ctx, appid, new AdsInitCallbacks.InitCallback2() {

            @Override
            public void onInitSucceed(Object o) {
                loadInter();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "init fail");
            }
        });

        // True only means initialization was started; success or failure arrives later through
        // notifyRequestAdSuccess or notifyRequestAdFail.
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoaded())
                    InterstitialAd.showAd(mPid);
            }
        });
    }

    private void loadInter() {
        // Attaching the listener before loadAd lets it receive this load's result.
        InterstitialAd.setAdListener(mPid,mInterstitialAdListener);
        InterstitialAd.loadAd(mPid);
        isReportShowError = false;
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoadSuccess(MaticooIds maticooIds) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(MaticooIds maticooIds, ComponentError componentError) {
            String errCode = "";
            if (componentError != null)
                errCode = "errcode: " + componentError.getErrorCode() + " errMsg: " + componentError
                        .getMessage();
            log("onAdLoadFailed " + errCode);
            // A null error falls back to code -999 and an empty message, the same code used for
            // init failure.
            notifyRequestAdFail(componentError != null ? componentError.getErrorCode() : -999,
                    componentError != null ? componentError.getMessage() : "");
        }

        @Override
        public void onAdDisplayed(MaticooIds maticooIds) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(MaticooIds maticooIds, ComponentError componentError) {
            String errCode = "";
            if (componentError != null)
                errCode = "errcode: " + componentError.getErrorCode() + " errMsg: " + componentError
                        .getMessage();
            log("onAdDisplayFailed " + errCode);

            //仅上报一次就行
            if (isReportShowError) return;
            isReportShowError = true;
            // After the first display failure the ad is also reported closed, so the caller sees
            // the show flow end.
            notifyShowAdError(componentError != null ? componentError.getErrorCode() : -999,
                    componentError != null ? componentError.getMessage() : "");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaticooIds maticooIds) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(MaticooIds maticooIds) {
            log("onAdClosed ");
            notifyCloseAd();
        }
    };
    
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG  + msg);
    }
}
