/*
 * Loads and shows a TradPlus rewarded video through the shared adapter base, turning SDK callbacks
 * into the base class's notify events. startRequestAd reads an app key and placement id from the
 * comma-separated config and initialises the SDK. Only after init succeeds does it build a
 * TPReward, attach the listener and start loading. On load the listener works out the
 * per-impression price, the child placement and its report config, which getSDKPrice,
 * getAdNetworkName, getAdNetworkConfig and startShowAd read later. Impressions feed
 * reportAdRevenue, and onFinishClearCache destroys the TPReward so the next request builds a fresh
 * one.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.CommonStringUtil;
import com.jh.report.ReportManager;
import com.jh.utils.AdRevenueReporter;
import com.jh.utils.LogUtil;
import com.jh.utils.NetworkUtil;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import ad.callback.VideoAdListener;
import config.AdPlatConfig;
import config.AdzConfig;
import config.VirtualIds;

import java.util.UUID;

// TradPlus激励视频
public class TradPlusVideoAdapter extends AdapterBase2 {
    public static final int ADPLAT_ID = 744;
    private static final String TAG = "------Tradplus Video ";
    /**
     * Price of a single impression, that is the SDK's per-thousand eCPM divided by 1000; reset to
     * 0 on each successful init and read by getSDKPrice.
     */
    private double ecpm = 0;
    private TPReward tpReward;
    /**
     * Assigned only by getFloorPrice when the floor replaces the loaded price, and cleared at each
     * load start; getAdNetworkName returns it.
     */
    private String adNetWorkName = "";
    /**
     * Source name of the last loaded ad; unlike the price fields it is not cleared when a new load
     * starts.
     */
    private String loadNetWorkName = "";
    /**
     * Set before the emptiness checks below, so even a rejected request overwrites it; used as the
     * parent key in ReportManager lookups.
     */
    private String mPid;
    private VirtualIds adNetworkConfig;
    /**
     * Child placement of the last loaded ad, later used for the filled-value event and for saving
     * bidding prices before a show.
     */
    private String childPlacementId;
    private String mediationUniqueId;

    public TradPlusVideoAdapter(Context ctx, AdPlatConfig platConfig, AdzConfig adzConfig, VideoAdListener adListener) {
        super(ctx, platConfig, adzConfig, adListener);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // For example "key,pid" gives the app key and placement id; extra entries are ignored, and
        // a single value returns false without loading.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            return false;
        }
        String tpAppKey = adIds[0];
        String pid = adIds[1];
        log("appkey : " + tpAppKey);
        log("pid : " + pid);
        mPid = pid;
        if (TextUtils.isEmpty(tpAppKey) || TextUtils.isEmpty(pid)) {
            return false;
        }
        // The context must be an Activity, since it is cast here and again when the TPReward is
        // built and shown.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Loading runs inside the init callback, so true only means the request was started;
        // failures arrive later through notifyRequestAdFail.
        TradPlusSdkManager.getInstance().initSDK(ctx, tpAppKey, new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object o) {
                log("start load");
                // Clears the previous load's price and network data so they are not carried into
                // this load.
                adNetworkConfig = null;
                ecpm = 0;
                adNetWorkName = "";
                tpReward = new TPReward((Activity) ctx, pid);
                tpReward.setAdListener(new RewardAdListener() {
                    @Override
                    public void onAdLoaded(TPAdInfo tpAdInfo) {
                        // Results arriving after the base class flagged a timeout are dropped, so
                        // success or failure is not notified late.
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        if (tpAdInfo == null) {
                            notifyRequestAdFail(-999, "");
                            return;
                        }

                        log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName + " adSourceId " + tpAdInfo.adSourceId
                                + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork);

                        // Worked example: ecpm "12.5" with a child price of 15 takes the max, 15,
                        // so ecpm becomes 0.015; an unparsable string gives 0, leaving only the
                        // child price.
                        double ecpmPrice = CommonStringUtil.parseDouble(tpAdInfo.ecpm, 0);
                        ecpmPrice = Math.max(ecpmPrice, getChildPrice(tpAdInfo));
                        ecpm = ecpmPrice / 1000;
                        childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                        adNetworkConfig = ReportManager.getInstance().getChildConfig(mPid, childPlacementId);
                        setWFPlatformId(tpAdInfo.adSourceName);
                        loadNetWorkName = tpAdInfo.adSourceName;

                        // For example, with a configured price of 0.02 and a loaded 0.015,
                        // getFloorPrice may replace 0.015 with the floor; a price above 0.02 is
                        // kept as is.
                        if (ecpm <= adPlatConfig.price) {
                            ecpm = getFloorPrice(tpAdInfo.adNetworkId, ecpm);
                        }
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onAdClicked(TPAdInfo tpAdInfo) {
                        log(" onAdClicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdImpression(TPAdInfo tpAdInfo) {
                        log(" onAdImpression");
                        notifyVideoStarted();
                        // Revenue uses this impression's own eCPM; zero, negative or unparsable
                        // values (NaN also fails the greater-than test) fall back to getAdPrice().
                        double ecpmPrice = CommonStringUtil.parseDouble(tpAdInfo.ecpm, 0);
                        double price = ecpmPrice / 1000;
                        if (!(price > 0)) {
                            price = getAdPrice();
                        }
                        reportAdRevenue(tpAdInfo, price);
                    }

                    @Override
                    public void onAdReward(TPAdInfo tpAdInfo) {
                        log(" onAdRewarded");
                        // The reward is notified before completion, on every reward callback.
                        notifyVideoRewarded("");
                        notifyVideoCompleted();
                    }

                    @Override
                    public void onAdClosed(TPAdInfo tpAdInfo) {
                        log(" onAdClosed");
                        notifyCloseVideoAd();
                    }

                    @Override
                    public void onAdFailed(TPAdError tpAdError) {
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        String msg = " onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg "
                                + tpAdError.getErrorMsg();
                        log(msg);
                        // Failures are reported as requests here, while successful loads report a
                        // request only through setWFPlatformId for main networks.
                        reportRequestAd();
                        notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                    }

                    @Override
                    public void onAdVideoStart(TPAdInfo tpAdInfo) {
                        log(" onAdVideoStart");
                    }

                    @Override
                    public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                        log(" onAdVideoError");
                        boolean isMain = NetworkUtil.isTradPlusMainNetworkNames(tpAdInfo.adSourceName);
                        // Tells the base class whether the failing source was a main network
                        // before the show error is notified.
                        setShowFailMainPlat(isMain);
                        notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                    }

                    @Override
                    public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                        log(" onAdVideoEnd");
                    }
                });
                // The request report and rotation time are recorded before loadAd starts; a new
                // random id is generated for each load.
                reportUnionRequest();
                setRotaRequestTime();
                tpReward.loadAd();
                mediationUniqueId = UUID.randomUUID().toString();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "init fail");
            }
        });

        return true;
    }

    /**
     * Only network id "2" has a child price, looked up by its placement and mPid; every other
     * network returns 0, so Math.max keeps the SDK price.
     */
    private double getChildPrice(TPAdInfo tpAdInfo) {
        if ("2".equalsIgnoreCase(tpAdInfo.adNetworkId)) {
            String adNetworkPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            return ReportManager.getInstance().getChildPrice(adNetworkPlacementId, mPid);
        }
        return 0;
    }

    // Only networks "1" and "2" fall back to the configured floor price
    private double getFloorPrice(String network, double ecpm) {
        // The floor is the configured price, replaced by the base class floorPrice when bidding.
        double floorPrice = adPlatConfig.price;
        if (isBidding()) {
            floorPrice = this.floorPrice;
        }
        if ("2".equalsIgnoreCase(network) || "1".equalsIgnoreCase(network)) {
            reportFilledValueEvent(network, childPlacementId, ecpm);
            adNetWorkName = network;
            return floorPrice;
        }
        return ecpm;
    }

    /**
     * Only main network names enable data reporting, and only then is a request reported on load;
     * other sources switch reporting off.
     */
    private void setWFPlatformId(String advName) {
        if (NetworkUtil.isTradPlusMainNetworkNames(advName)) {
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // Win and loss prices are saved under the child placement from the last load before the
        // show is attempted.
        ReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The show runs on the UI thread; if the ad is missing or not ready, nothing is
                // shown and no error is notified.
                if (tpReward != null) {
                    if (tpReward.isReady()) {
                        tpReward.showAd((Activity) ctx, "");
                    }
                }
            }
        });
    }

    public void reportAdRevenue(TPAdInfo tpAdInfo, double ecpm) {
        // ecpm here is a per-impression price; a null info or a value that is not positive reports
        // nothing.
        if (tpAdInfo == null || !(ecpm > 0)) {
            return;
        }

        String advName = tpAdInfo.adSourceName;

        AdRevenueReporter.RevenueData revenueData = new AdRevenueReporter.RevenueData(ecpm, adPlatConfig.platId, adzConfig.adzCode, advName);
        revenueData.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
        revenueData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        revenueData.setSecond_price_max(getMaxSecondPrice());
        revenueData.setSecond_price_backup(getMaxSecondPriceBackUp());

        fillAdQualityReportContext(revenueData);

        AdRevenueReporter.getInstance().reportTradplusAppPurchase(revenueData);

        // Worked example: 0.015 per impression becomes 15000.0 before formatting.
        double cpm = ecpm * 1000000.0;
        String realEcpm = CommonStringUtil.formatDouble(cpm);
        // Main networks report through reportAdvPrice, a source named "Max" skips the child
        // report, and other sources report by child placement; every path reaches
        // reportUnionAdvPrice.
        if (NetworkUtil.isTradPlusMainNetworkNames(advName)) {
            reportAdvPrice(realEcpm, 1);
        } else if (!TextUtils.equals(advName, "Max")) {
            String adNetworkPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            ReportManager.getInstance().reportPrice(adNetworkPlacementId, realEcpm, mPid);
        }
        reportUnionAdvPrice(realEcpm);
    }

    @Override
    public boolean isLoaded() {
        return tpReward != null && tpReward.isReady();
    }

    @Override
    protected int getMediationType() {
        return 6;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpReward != null) {
            // Nulling the field makes isLoaded false and lets the next init build a new TPReward.
            tpReward.onDestroy();
            tpReward = null;
        }
    }

    @Override
    public double getSDKPrice() {
        // Stays 0 until a load sets a positive price.
        if (ecpm > 0) {
            return ecpm;
        }
        return 0;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    protected VirtualIds getAdNetworkConfig() {
        return adNetworkConfig;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
