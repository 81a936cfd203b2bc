/*
 * Runs a TradPlus interstitial as one waterfall source and turns its mediated results into prices
 * and reports for the shared base. A request parses the app key and placement and initializes the
 * SDK. It then builds a TPInterstitial, resets per-load price state and loads. onAdLoaded derives
 * ecpm, the child placement and its config, and decides whether data reporting is on before
 * signaling success. Showing saves bidding prices for that child placement and then shows on the
 * UI thread. The impression callback reports revenue with the network price or the base's ad
 * price, so a load must precede show.
 */
package com.ads.adapters;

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
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import java.util.UUID;

import ad.callback.AdLoadListener;

public class TradPlusInterstitialAdapter extends BaseInterstitialAdapter {
    public final static int ADPLAT_ID=744;
    private final static String TAG="------Tradplus Inter ";
    /**
     * Current ad object; replaced on each successful init and set to null by onFinishClearCache,
     * which also makes isLoaded false.
     */
    private TPInterstitial tpInterstitial;
    private String mPid;
    private config.VirtualIds adNetworkConfig;
    private String mediationUniqueId;
    /**
     * Price per impression (ecpm divided by 1000), zero until a load sets it.
     */
    private double ecpm= 0D;
    private String adNetWorkName = "";
    private String loadNetWorkName = "";
    private String childPlacementId;

    public TradPlusInterstitialAdapter(Context ctx, config.PlatConfig platConfig, config.AdzConfig adzConfig, AdLoadListener adLoadListener) {
        super(ctx, platConfig, adzConfig,adLoadListener);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpInterstitial != null) {
            tpInterstitial.onDestroy();
            tpInterstitial = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return null != tpInterstitial && tpInterstitial.isReady();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        String[] adKeys = adPlatConfig.adIdVals.split(",");
        if (adKeys.length < 2){
            return false;
        }

        String appKey =adKeys[0];
        String pid =adKeys[1];
        log("appkey : "+appKey);
        log("pid : "+pid);

        // mPid is stored before the empty checks, so a failed check still leaves the new value in
        // place.
        mPid=pid;

        if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)){
            return false;
        }

        if(ctx==null||((Activity)ctx).isFinishing()){
            return false;
        }

        TradPlusSdkManager.getInstance().initSDK(ctx, appKey, new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object o) {
                log("start load");
                // Config, price and network name are reset for this load; loadNetWorkName and
                // childPlacementId keep old values until onAdLoaded sets them.
                adNetworkConfig = null;
                ecpm = 0d;
                adNetWorkName = "";
                tpInterstitial=new TPInterstitial((Activity)ctx,pid);
                tpInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(TPAdInfo tpAdInfo) {
                        // Callbacks after the request has timed out or while the activity is
                        // finishing are ignored, so a late result does not reach the base.
                        if (!isTimeOut && !(null == ctx || ((Activity) ctx).isFinishing())) {
                            if(tpAdInfo==null){
                                notifyRequestAdFail(-999, "");
                                return;
                            }
                            log(" onAdLoaded adSourceName "+tpAdInfo.adSourceName+" adSourceId "+tpAdInfo.adSourceId+" ecpm "+tpAdInfo.ecpm+" isBiddingNetwork "+tpAdInfo.isBiddingNetwork);
                            // Price takes the larger of the reported ecpm and a child price, then
                            // scales by 1/1000; e.g. ecpm "2500" with child price 0 gives 2.5.
                            double ecpmResult = Math.max(CommonStringUtil.getDoubleOrDefault(tpAdInfo.ecpm, 0), getChildPrice(tpAdInfo));
                            ecpm = ecpmResult/1000;
                            childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo,adzConfig.adzType);
                            loadNetWorkName = tpAdInfo.adSourceName;
                            adNetworkConfig = ReportManager.getInstance().getChildConfig(mPid,childPlacementId);
                            setWFPlatformId(tpAdInfo.adSourceName);
                            // At or below the configured platform price, the price may be replaced
                            // by the floor from getFloorPrice.
                            if(ecpm <= adPlatConfig.price){
                                ecpm = getFloorPrice(tpAdInfo.adNetworkId,ecpm);
                            }
                            notifyRequestAdSuccess();
                        }
                    }

                    @Override
                    public void onAdImpression(TPAdInfo tpAdInfo) {
                        log("onAdImpression");
                        notifyShowAd();
                        double networkPrice = CommonStringUtil.getDoubleOrDefault(tpAdInfo.ecpm, 0D) / 1000;
                        double price = networkPrice > 0 ? networkPrice : getAdPrice();
                        reportAdRevenue(tpAdInfo,price);
                    }

                    @Override
                    public void onAdClicked(TPAdInfo tpAdInfo) {
                        log("onAdClicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdClosed(TPAdInfo tpAdInfo) {
                        log("onAdClosed");
                        notifyCloseAd();
                    }

                    @Override
                    public void onAdFailed(TPAdError tpAdError) {
                        if (!isTimeOut && !(null == ctx || ((Activity) ctx).isFinishing())) {
                            String msg = " onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg "+tpAdError.getErrorMsg();
                            log(msg);
                            // The request is reported on every failure here; on success it is
                            // reported only for main networks through setWFPlatformId.
                            reportRequestAd();
                            notifyRequestAdFail(tpAdError.getErrorCode(),tpAdError.getErrorMsg());
                        }
                    }

                    @Override
                    public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                        log("onAdVideoError");
                        // Records whether the failing source was one of the main networks before
                        // the show error is reported.
                        setShowFailMainPlat(NetworkUtil.isTradPlusMainNetworkNames(tpAdInfo.adSourceName));
                        notifyShowAdError(tpAdError.getErrorCode(),tpAdError.getErrorMsg());
                    }

                    @Override
                    public void onAdVideoStart(TPAdInfo tpAdInfo) {

                    }

                    @Override
                    public void onAdVideoEnd(TPAdInfo tpAdInfo) {

                    }
                });
                reportUnionRequest();
                setRotaRequestTime();
                // The union request and rotation time are recorded just before loadAd, and a fresh
                // mediation ID is made per load.
                tpInterstitial.loadAd();
                mediationUniqueId = UUID.randomUUID().toString();
            }
            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    @Override
    protected int getMediationType() {
        return 6;
    }

    @Override
    protected config.VirtualIds getAdNetworkConfig() {
        return adNetworkConfig;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // Bidding prices are saved for the child placement before the show is posted, even if the
        // ad then turns out not ready.
        ReportManager.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(tpInterstitial!=null&&tpInterstitial.isReady()){
                    log(" showInterstitial ");
                    tpInterstitial.showAd((Activity) ctx,"");}
                }
        });
    }

    @Override
    public double getSDKPrice() {
        // Negative, zero and NaN prices all give 0.
        return !(ecpm > 0) ? 0D : ecpm;
    }


    private void log(String msg){
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    private double getFloorPrice(String adNetworkId,double networkPrice){
        // The floor is the bidding floor in bidding mode, otherwise the configured platform price.
        double cpm = isBidding() ? floorPrice : adPlatConfig.price;
        // Only network IDs "1" and "2" take the floor: the fill is reported and the ID becomes
        // adNetWorkName, while any other network keeps its own price. E.g. platform price 3.0,
        // networkPrice 2.0 from network "2", not bidding, returns 3.0.
        if ("2".equalsIgnoreCase(adNetworkId) || "1".equalsIgnoreCase(adNetworkId)){
            reportFilledValueEvent(adNetworkId,childPlacementId,networkPrice);
            adNetWorkName = adNetworkId;
            return cpm;
        }else {
            return networkPrice;
        }
    }

    private void setWFPlatformId(String adSourceName) {
        if (NetworkUtil.isTradPlusMainNetworkNames(adSourceName)) {
            // Main networks turn data reporting on and report the request now; any other source
            // turns reporting off.
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    private double getChildPrice(TPAdInfo tpAdInfo){
        String networkId = tpAdInfo.adNetworkId;
        // Only network ID "2" has a child price, looked up by the TradPlus placement and this
        // adapter's placement ID; others give 0.
        if("2".equalsIgnoreCase(networkId)){
            String placementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo,adzConfig.adzType);
            return ReportManager.getInstance().getChildPrice(placementId,mPid);
        }
        return 0D;
    }

    public void reportAdRevenue(TPAdInfo tpAdInfo,double price) {
        // Nothing is reported without ad info or with a price that is not positive.
        if(tpAdInfo==null||!(price>0))
        {
            return;
        }
        String adNetworkName = tpAdInfo.adSourceName;
        AdRevenueReporter.RevenueData revenueData = new AdRevenueReporter.RevenueData(price,adPlatConfig.platId,adzConfig.adzCode,adNetworkName);
        revenueData.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
        revenueData.setRotaMessage(adzConfig.setId,adzConfig.flowGroupId,adzConfig.rotaId);
        revenueData.setSecond_price_max(getMaxSecondPrice());
        revenueData.setSecond_price_backup(getMaxSecondPriceBackUp());
        fillAdQualityReportContext(revenueData);
        AdRevenueReporter.getInstance().reportTradplusAppPurchase(revenueData);
        //广告收益上报
        String price_base = CommonStringUtil.formatMicros(price * 1000_000D);
        // Main networks report through reportAdvPrice, other networks except "Max" report per
        // child placement, and the union report is sent in every case that gets this far.
        if(NetworkUtil.isTradPlusMainNetworkNames(adNetworkName)){
            reportAdvPrice(price_base,1);
        }else if (!TextUtils.equals(adNetworkName,"Max")) {
            String placementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo,adzConfig.adzType);
            ReportManager.getInstance().reportPrice(placementId,price_base,mPid);
        }
        reportUnionAdvPrice(price_base);
    }


}
