/*
 * Serves a Max interstitial as a video ad: startRequestAd waits for Max SDK init, then either
 * loads a fresh MaxInterstitialAd or adopts one that requestC2STimeOut earlier parked in
 * MaxAdsRegistry under the same pid-plus-adz key. Max listener events are relayed to the base
 * class notify methods. A load is reported on the main thread 500 ms later, with the ad's revenue
 * as price plus Max price data. The fields interstitialAd, ecpm and extraReportParameter carry
 * state from request through load, show and reporting, so startRequestAd must precede startShowAd.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.CommonStringUtil;
import com.jh.bean.MaxPriceBean;
import com.jh.utils.MaxPriceManager;
import com.jh.utils.NetworkUtil;

import ad.callback.VideoAdListener;
import config.AdPlatConfig;
import config.AdzConfig;

import java.util.HashMap;

public class MaxC2SInterstitialAdapter extends AdapterBase2 {

    /**
     * Set true only in onAdDisplayed and reset before each show, so closing an ad that was never
     * displayed reports no completion or reward.
     */
    private volatile boolean canReportVideoComplete = false;
    private MaxInterstitialAd interstitialAd;
    /**
     * Revenue of the loaded ad; reset to 0 on each fresh load, so getSDKPrice gives 0 until a load
     * is reported.
     */
    private double ecpm = 0;
    /**
     * Becomes true once loadAd runs; requestC2STimeOut parks an ad only if its load was started by
     * this adapter.
     */
    private boolean isStartLoad;

    public final static int ADPLAT_C2S_ID = 242;
    public static final String TAG = "------Max C2S Inters To Video ";

    private String mPid;
    private String mIntersLoadName;

    /**
     * Cleared at each request start and filled by setBidPlatformId only for exchange loads;
     * getExtraReportParameter returns this same map.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    private String loadNetWorkName = "";
    /**
     * Parked holder that should receive a creative id arriving after the timeout; set only when
     * the ad was parked before its id was known.
     */
    private MaxAdReviewListener maxCreativeIdListener;


    public MaxC2SInterstitialAdapter(Context ctx, AdPlatConfig platConfig, AdzConfig adzConfig, VideoAdListener listener) {
        super(ctx, platConfig, adzConfig, listener);
    }


    private void log(String log) {
    }

    /**
     * Returns false without loading when the pid is empty, the activity is gone, or the Max
     * manager disallows init at request time. Otherwise it returns true at once and the rest
     * happens in the init callback.
     */
    @Override
    public boolean startRequestAd() {

        // Drops exchange ids from the previous request so a new load doesn't report them again.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        // For example "pidA,pidB" gives mPid "pidA"; an empty adIdVals splits into one empty
        // string, which the isEmpty check then rejects.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 1) {
            return false;
        }
        mPid = adIds[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if (!MaxSdkManager.getInstance().InitAtRequest()) {
            return false;
        }
        MaxSdkManager.getInstance().setMediationProvider("max");
        MaxSdkManager.getInstance().initSDK(ctx, "", new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object o) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                // After a timeout the result is no longer wanted, so neither a load nor an
                // adoption starts.
                if (isTimeOut) {
                    return;
                }
                log("onInitSucceed");
                // Must match the key built in requestC2STimeOut and isRequestingC2SInstanceAds, or
                // a parked ad is never found.
                String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
                MaxAdsHolder maxAds = MaxAdsRegistry.getMaxAds(key);
                // A parked ad that is loaded is taken over and removed, so no other request can
                // reuse it. If the parked ad is still loading, neither branch runs and this
                // request starts no load of its own.
                if (maxAds == null) {
                    loadAd();
                } else if (maxAds.isLoadAds() && maxAds.getInterstitialAd() != null) {
                    MaxAdsRegistry.removeMaxAds(key);
                    interstitialAd = maxAds.getInterstitialAd();
                    interstitialAd.setListener(adListener);
                    // If the parked ad has no creative id yet, the holder's review listener passes
                    // it on to this adapter when Max generates it.
                    if (!TextUtils.isEmpty(maxAds.getCreativeId())) {
                        setCreativeId(maxAds.getCreativeId());
                    } else {
                        maxAds.setMaxAdReviewListener(new MaxAdReviewListener() {
                            @Override
                            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                                setCreativeId(creativeId);
                            }
                        });
                    }
                    // An adopted ad is reported through the same delayed path as a fresh load,
                    // using the ad info the holder kept.
                    notifyAdLoad(maxAds.getAdInfo());
                }
            }

            @Override
            public void onInitFail(Object obj) {
                log("onInitFail");
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    /**
     * Results arrive through adListener. The creative id listener also forwards to a parked holder
     * when one is set.
     */
    private void loadAd() {
        isStartLoad = true;
        interstitialAd = new MaxInterstitialAd(mPid);
        ecpm = 0;
        interstitialAd.setListener(adListener);
        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                if (maxCreativeIdListener != null) {
                    maxCreativeIdListener.onCreativeIdGenerated(creativeId, maxAd);
                }
            }
        });
        backFloorPriceToMax(interstitialAd);
        interstitialAd.loadAd();
    }

    /**
     * A missing SetMaxIdPrice defaults to "0", so the floor price is sent only when the adz
     * parameter is exactly "1".
     */
    public void backFloorPriceToMax(MaxInterstitialAd mInterstitialAd) {
        String isBack = CommonStringUtil.getOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0");
        if (TextUtils.equals(isBack, "1")) {
            MaxBannerHelper.setIntBackFloorPriceToMax(mInterstitialAd, getBidOrWfFloorPrice());
        }
    }

    /**
     * A null ad is ignored. The report runs on the main looper 500 ms after the callback that
     * delivered the ad.
     */
    private void notifyAdLoad(final MaxAd maxAd) {
        if (maxAd == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null network name leaves the previous name in place. Both fields feed
                // setBidPlatformId and getLoadNetWorkName.
                if (maxAd.getNetworkName() != null) {
                    mIntersLoadName = maxAd.getNetworkName();
                    loadNetWorkName = maxAd.getNetworkName();
                }
                log(" Inter Loaded name : " + mIntersLoadName + " pid " + maxAd.getNetworkPlacement());
                ecpm = maxAd.getRevenue();
                setBidPlatformId(mIntersLoadName);
                notifyRequestAdSuccess(ecpm);

                // MaxPriceManager derives the winning platform and second-price values from the
                // ad, the adz config and the bidding mode. They are stored on the base class and
                // reported with the network placement and pid.
                MaxPriceBean maxPriceBean = MaxPriceManager.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(),
                        getMaxPricePlatId(null), getMaxPriceAdzPlat(null), maxAd.getRevenue());
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), maxAd.getNetworkPlacement(), mPid);
                log("id: " + adPlatConfig.platId + ", isBidding:" + isBidding());
            }
        }, 500);
    }

    /**
     * Used for both fresh and adopted ads. Every callback except load failure first reports the ad
     * to AdInfoReporter, then calls the matching notify method.
     */
    MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            log("onAdLoaded");
            DeviceIdProvider.AdInfoReporter.getInstance().reportAd(maxAd);
            notifyAdLoad(maxAd);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            log("onAdLoadFailed: " + error.getMessage());
            notifyRequestAdFail(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            log("onAdClicked");
            DeviceIdProvider.AdInfoReporter.getInstance().reportAd(maxAd);
            notifyClickAd();
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            log("onAdDisplayed");
            DeviceIdProvider.AdInfoReporter.getInstance().reportAd(maxAd);
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            log("onAdHidden");
            DeviceIdProvider.AdInfoReporter.getInstance().reportAd(maxAd);
            // Close is always reported. Completion and reward come first, and only if the ad was
            // displayed since the last startShowAd.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            DeviceIdProvider.AdInfoReporter.getInstance().reportAd(maxAd);
            log(" onAdDisplayFailed :" + error.getMessage());
            notifyShowAdError(error.getCode(), error.getMessage());
        }
    };

    /**
     * Does nothing, and reports no error, when the activity is finishing or the ad isn't ready.
     * The flag reset runs on the UI thread just before showAd.
     */
    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    canReportVideoComplete = false;
                    if (interstitialAd != null && interstitialAd.isReady()) {
                        interstitialAd.showAd((Activity) ctx);
                    }
                }
            });
        }
    }

    /**
     * Becomes false once onFinishClearCache has dropped the ad.
     */
    @Override
    public boolean isLoaded() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        }
        return false;
    }


    /**
     * Only a request that hasn't timed out detaches and drops its ad. A timed-out ad is left as
     * is, which keeps it intact if requestC2STimeOut parked it.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (interstitialAd != null && !isTimeOut) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }


    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    /**
     * This value is written as platformId by setBidPlatformId when the loaded network is the
     * exchange.
     */
    @Override
    public Integer getMaxExchangePlatId() {
        return 248;
    }

    /**
     * Returns 0.0 when nothing has loaded or the revenue isn't positive.
     */
    @Override
    public double getSDKPrice() {
        if (ecpm > 0) {
            return ecpm;
        }
        return 0.0;
    }

    /**
     * AdInfoReporter fills creative details for this pid and price; an empty result is returned as
     * null.
     */
    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int price) {
        HashMap<String, Object> creativeInfo = new HashMap<>();
        DeviceIdProvider.AdInfoReporter.getInstance().fillExtraCreativeInfo(creativeInfo, mPid, price);
        return creativeInfo.isEmpty() ? null : creativeInfo;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    /**
     * Only when NetworkUtil classifies the network as the Max exchange, it records the exchange
     * plat id, isSubPlat 3 and this config's platId as pPlatId. Other networks leave the map
     * unchanged.
     */
    private void setBidPlatformId(String subNetWorkName) {
        if (NetworkUtil.isMaxApplovinExchange(subNetWorkName)) {
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    /**
     * Parks a load started here in MaxAdsRegistry, so a later startRequestAd with the same key
     * adopts it instead of loading again. Without a known creative id, the holder becomes
     * maxCreativeIdListener and receives the id when Max generates it.
     */
    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " interstitialAd " + interstitialAd);
        if (isStartLoad && interstitialAd != null) {
            String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
            MaxAdsHolder maxAdsHolder = new MaxAdsHolder(key, interstitialAd);
            if (!TextUtils.isEmpty(creativeId)) {
                maxAdsHolder.setCreativeId(creativeId);
            } else {
                maxCreativeIdListener = maxAdsHolder;
            }
            MaxAdsRegistry.putMaxAds(key, maxAdsHolder);
        }
    }
    /**
     * Builds the same registry key from adIdVals. Returns true only for a parked ad whose load
     * hasn't finished; an empty pid, no holder or a loaded holder all give false.
     */
    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 1) {
            return false;
        }
        String appLovinPid = adIds[0];
        if (TextUtils.isEmpty(appLovinPid)) {
            return false;
        }
        String key = appLovinPid + "_" + getPlatAdzCodeAdzTypeKey();
        MaxAdsHolder holder = MaxAdsRegistry.getMaxAds(key);
        if (holder == null) {
            return false;
        }
        return !holder.isLoadAds();
    }
}
