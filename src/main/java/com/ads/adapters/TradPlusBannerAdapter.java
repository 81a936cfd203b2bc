/*
 * Loads and shows a TradPlus banner, either in waterfall mode or as a client-side bidder,
 * depending on isBidding. startRequestAd parses the app id and placement id, creates a TPBanner
 * with a listener and starts the load. onAdLoaded derives ecpm from the reported and child prices,
 * substitutes the floor for some networks, and chooses which platform ids to report before
 * notifying success. Impressions feed reportAdRevenue, and startShowAd moves the banner into this
 * adapter's container on the UI thread. ecpm, adNetWorkName and extraReportParameter are reset at
 * each request and exposed through the overridden getters.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.common.common.utils.CommonStringUtil;
import com.jh.report.ReportManager;
import com.jh.utils.AdRevenueReporter;
import com.jh.utils.LogUtil;
import com.jh.utils.NetworkUtil;
import com.jh.utils.VirIdsManager;
import config.AdBidConfig;
import config.AdViewConfig;
import config.VirtualIds;
import callback.AdLoadParams;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;

import java.util.HashMap;

public class TradPlusBannerAdapter extends BannerAdapterBase {
    public final static int ADPLAT_ID = 744;// 广告平台常量id
    public final static int ADPLAT_C2S_ID = 284;// 广告平台常量id
    private TPBanner tpBanner;
    private String mPid;
    /**
     * Reset to empty at each request; set to the network id only when getFloorPrice substitutes
     * the floor.
     */
    private String adNetWorkName = "";
    private String childPlacementId;
    /**
     * The reported ecpm divided by 1000; reset to 0 at each request.
     */
    private double ecpm = 0;
    private VirtualIds mVirIds;
    /**
     * Cleared at each request start and filled by setBidPlatformId only for non-main networks that
     * have virtual ids.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();


    public TradPlusBannerAdapter(ViewGroup viewGroup, Context context, AdViewConfig adPlatConfig, AdBidConfig adzConfig, AdLoadParams adLoadListener) {
        super(viewGroup, context, adPlatConfig, adzConfig, adLoadListener);
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    protected int getMediationType() {
        return 6;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public double getSDKPrice() {
        // A zero or negative ecpm is reported as 0.
        if (ecpm > 0) {
            return ecpm;
        } else {
            return 0;
        }
    }

    /**
     * Only network id "2" has a child price, looked up in ReportManager by child placement id and
     * mPid; every other network yields 0.
     */
    private double getChildPrice(TPAdInfo tpAdInfo) {
        if ("2".equalsIgnoreCase(tpAdInfo.adNetworkId)) {
            String childPlaceId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            return ReportManager.getInstance().getChildPrice(childPlaceId, mPid);
        }
        return 0;
    }

    /**
     * Returns the bidding floor, or the waterfall price, only for network ids "1" and "2", after
     * reporting the fill and storing the id as adNetWorkName; other ids keep taskPrice. For
     * example, a bidding floor of 0.002 with ecpm 0.001 from network "2" returns 0.002, while the
     * same ecpm from network "3" stays 0.001.
     */
    private double getFloorPrice(String adNetworkId, double taskPrice) {
        double floorPrice = 0.0;
        if (isBidding()) {
            floorPrice = this.floorPrice;
        } else {
            floorPrice = adPlatConfig.price;
        }
        if ("2".equalsIgnoreCase(adNetworkId) || "1".equalsIgnoreCase(adNetworkId)) {
            reportFilledValueEvent(adNetworkId, childPlacementId, taskPrice);
            adNetWorkName = adNetworkId;
            return floorPrice;
        }
        return taskPrice;
    }

    private void log(String msg) {
        String logHead = isBidding() ? (adPlatConfig.platId + "------Tradplus C2S Banner ") : (adPlatConfig.platId + "------Tradplus Banner ");
        LogUtil.LogDByDebug(logHead + msg);
    }

    /**
     * Main TradPlus networks report as this platform. Other networks turn data reporting off.
     * Without virtual ids, bidding reporting is off as well; otherwise it follows mVirIds.bidding
     * == 1, and extraReportParameter receives the virtual ids, isSubPlat 6 and the parent platId.
     */
    private void setBidPlatformId(String adNetWorkName) {
        if (NetworkUtil.isTradPlusMainNetworkNames(adNetWorkName)) {
            canReportData = true;
        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
                return;
            }
            if (mVirIds.bidding == 1) {
                canReportBidding = true;
            } else {
                canReportBidding = false;
            }
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", 6);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    /**
     * In waterfall mode a request report is sent on load only for main networks; failed loads send
     * it in onAdLoadFailed instead.
     */
    private void setWFPlatformId(String adNetWorkName) {
        if (NetworkUtil.isTradPlusMainNetworkNames(adNetWorkName)) {
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The banner is detached and destroyed only when both the root view and the banner exist.
        if (rootView != null && tpBanner != null) {
            rootView.removeView(tpBanner);
            tpBanner.onDestroy();
        }
    }

    public void reportAdRevenue(TPAdInfo info, double price) {
        // A null info or a non-positive price returns early; NaN returns too, since !(price > 0)
        // is true for it.
        if (info == null || !(price > 0)) {
            return;
        }
        String networkName = info.adSourceName;
        AdRevenueReporter.RevenueData revenueData = new AdRevenueReporter.RevenueData(
                price, adPlatConfig.platId, adzConfig.adzCode, networkName);
        revenueData.setPrecisionTypeStr(info.ecpmPrecision);
        revenueData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        revenueData.setSecond_price_max(getMaxSecondPrice());
        revenueData.setSecond_price_backup(getMaxSecondPriceBackUp());
        AdRevenueReporter.getInstance().reportTradplusAppPurchase(revenueData);
        // The price is scaled by 1,000,000 for the price reports, so 0.0015 gives 1500.
        String priceText = CommonStringUtil.valueOf(price * 1000000);
        // Main networks report through reportAdvPrice, "Max" gets no per-network report, and any
        // other source reports under its child placement id; the union price is reported in every
        // case.
        if (NetworkUtil.isTradPlusMainNetworkNames(networkName)) {
            reportAdvPrice(priceText, 1);
        } else if (TextUtils.equals(networkName, "Max")){

        } else {
            String childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(info, adzConfig.adzType);
            ReportManager.getInstance().reportPrice(childPlacementId, priceText, mPid);
        }
        reportUnionAdvPrice(priceText);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Cleared first so that parameters from a previous fill are not carried into this
        // request's reports.
        extraReportParameter.clear();
        String adIdValues = adPlatConfig.adIdVals;
        String[] adIds = adIdValues.split(",");
        // adIdVals must hold the app id and then the placement id, so "app,pid" gives mPid "pid";
        // mPid is assigned before the emptiness check.
        if (adIds.length < 2) {
            return false;
        }
        String appid = adIds[0];
        String pid = adIds[1];
        log("appkey : " + appid);
        log("pid : " + pid);
        mPid = pid;
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // An uninitialized SDK is initialized with the app id and this attempt fails; a later
        // request can load.
        if (!TradPlusSdkManager.getInstance().isInit()) {
            TradPlusSdkManager.getInstance().initSDK(ctx, appid, null);
            return false;
        }
        log("start load");
        // Per-request price state is reset before a new TPBanner replaces the previous one.
        adNetWorkName = "";
        ecpm = 0;
        tpBanner = new TPBanner((Activity) ctx);
        tpBanner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                // A null info counts as a failure with an empty message.
                if (tpAdInfo == null) {
                    notifyRequestAdFail(-999, "");
                    return;
                }
                log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName + " adSourceId " + tpAdInfo.adSourceId + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork);
                childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                mVirIds = VirIdsManager.getInstance().getTpVirIdsByUnionId(childPlacementId, pid);
                double childPrice = getChildPrice(tpAdInfo);
                double taskPrice = CommonStringUtil.parseDouble(tpAdInfo.ecpm, 0);
                // For example, ecpm text "1.5" with a child price of 2.0 gives taskPrice 2.0 and
                // ecpm 0.002; unparsable text parses as 0, so the child price alone decides.
                taskPrice = Math.max(taskPrice, childPrice);
                ecpm = taskPrice / 1000;
                // In bidding mode the price goes with the success notice and union bid success is
                // reported; in waterfall mode the comparison is against adPlatConfig.price and
                // success is notified without a price.
                if (isBidding()) {
                    if (ecpm <= floorPrice) {
                        ecpm = getFloorPrice(tpAdInfo.adNetworkId, ecpm);
                    }
                    setBidPlatformId(tpAdInfo.adSourceName);
                    notifyRequestAdSuccess(ecpm);
                    reportUnionBidRequestSuccess(ecpm);
                } else {
                    if (ecpm <= adPlatConfig.price) {
                        ecpm = getFloorPrice(tpAdInfo.adNetworkId, ecpm);
                    }
                    setWFPlatformId(tpAdInfo.adSourceName);
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                log(" onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                log(" onAdImpression ");
                notifyShowAd();
                // The impression price is the reported ecpm divided by 1000, and it falls back to
                // getAdPrice when that result is zero, negative or unparsable.
                double showPrice = CommonStringUtil.parseDouble(tpAdInfo.ecpm, 0d) / 1000;
                showPrice = showPrice > 0 ? showPrice : getAdPrice();
                reportAdRevenue(tpAdInfo, showPrice);
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                log(" onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg());
                // Waterfall failures still send the request report that setWFPlatformId sends on a
                // main-network success.
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
            }

            @Override
            public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                log(" onAdShowFailed ");
                // Before notifying, records whether the failing source is a main network.
                setShowFailMainPlat(NetworkUtil.isTradPlusMainNetworkNames(tpAdInfo.adSourceName));
                notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                log(" onAdClosed ");
            }

            @Override
            public void onBannerRefreshed() {
                log(" onBannerRefreshed ");
            }
        });
        // Request reporting differs by mode and is sent before loadAd.
        if (isBidding()) {
            reportChildBidRequest();
            reportUnionBidRequest();
        } else {
            reportUnionRequest();
        }
        log("isOpenAutoRefresh : " + tpBanner.isOpenAutoRefresh());
        setRotaRequestTime();
        tpBanner.loadAd(pid);
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // The bidding outcome is saved under the child placement id before the view is added.
        ReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" showBannerView");
                // The banner is detached from any current parent first, because Android refuses to
                // add a view that already has a parent.
                if (tpBanner != null){
                    ViewGroup viewGroup = (ViewGroup) tpBanner.getParent();
                    if (viewGroup != null){
                        viewGroup.removeView(tpBanner);
                    }
                    addAdView(tpBanner);
                }
            }
        });
    }

}
