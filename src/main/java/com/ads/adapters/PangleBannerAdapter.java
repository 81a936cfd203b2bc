/*
 * Loads and shows a 320x50 Pangle banner in both waterfall and client-side bidding (C2S) modes.
 * startRequestAd checks the "appId,unitId" config, starts SDK init if needed, clears the
 * per-request state and calls PAGBannerAd.loadAd with loadListener. The load callback reads the
 * winning ecpm info, looks up virtual ids, sets the reporting flags and extra report parameters
 * through setBidPlatformId or setWFPlatformId, and then notifies success. startShowAd later wraps
 * the loaded banner view in a centred container on the UI thread, and revenue callbacks go through
 * reportAdRevenue.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.common.common.utils.CommonStringUtil;
import com.common.common.utils.DensityUtils;
import com.jh.utils.LogUtil;
import com.jh.utils.AdRevenueReporter;
import com.jh.utils.VirIdsManager;

import java.util.HashMap;

import config.AdBidConfig;
import config.AdViewConfig;
import config.VirtualIds;
import listener.AdLoadParams;

public class PangleBannerAdapter extends BannerAdapterBase {

    public final static int ADPLAT_ID = 393;
    public final static int ADPLAT_C2S_ID = 439;
    /**
     * Placement of the winning ad source, taken from getWinEcpm and used with jhId for the virtual
     * id lookup.
     */
    private String childPlacementId;
    /**
     * Unit id taken from the second entry of adIdVals when the request starts.
     */
    private String jhId;
    /**
     * Winning revenue parsed from its string with 0 as the fallback; reset to 0 at each request
     * start.
     */
    private double ecpm = 0;
    private PAGBannerAd pagBannerAd;
    private View bannerView;

    /**
     * Null after each request starts and whenever the lookup in onAdLoaded returns null; the
     * platform-id setters branch on it.
     */
    private VirtualIds mVirIds = null;
    //外部汇报数据
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public PangleBannerAdapter(ViewGroup viewGroup, Context context, AdViewConfig adViewConfig, AdBidConfig adBidConfig, AdLoadParams aLParams) {
        super(viewGroup, context, adViewConfig, adBidConfig, aLParams);
    }

    private void log(String msg) {
        String tag = "------PangleJH Banner ";
        // The tag tells bidding logs apart from waterfall logs.
        if (isBidding()) {
            tag = "------PangleJH C2S Banner ";
        }
        LogUtil.LogDByDebug(adPlatConfig.platId + tag + msg);
    }

    /**
     * c2s 交换id
     *
     * @param adId
     */
    private void setBidPlatformId(String adId) {
        //c2s code
        if (TextUtils.equals(adId, "pangle")) {
            // Pangle itself won, so own data is always reportable; with virtual ids, bidding
            // reportability follows mVirIds.bidding (1 means yes) and the virtual ids are copied
            // into the extra parameters.
            if (mVirIds == null) {
                canReportData = true;

            } else {
                canReportData = true;
                canReportBidding = mVirIds.bidding == 1 ? true : false;
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        } else {
            // Another network won: own data reporting is off, but with virtual ids the bidding
            // flag and extra parameters are still set; for example bidding 0 leaves
            // canReportBidding false.
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
            } else {
                canReportBidding = mVirIds.bidding == 1 ? true : false;
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        }
    }

    /**
     * Waterfall counterpart: reportRequestAd runs only when pangle won, and when another network
     * won nothing goes into extraReportParameter and canReportBidding is left unchanged.
     */
    private void setWFPlatformId(String adId) {
        //waterfall code
        if (TextUtils.equals(adId, "pangle")) {
            if (mVirIds == null) {
                canReportData = true;
                reportRequestAd();
            } else {
                canReportData = true;
                extraReportParameter.put("platformId", this.mVirIds.platformId);
                extraReportParameter.put("adzPlat", this.mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", this.mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
            }
        } else {
            canReportData = false;
        }
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }


    @Override
    protected int getMediationType() {
        return 581;
    }

    @Override
    public double getSDKPrice() {
        // Gives 0 when ecpm is 0 or negative, as it is before any load succeeds.
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Expects "appId,unitId"; for "a,b", a is the app id and b the unit; entries after the
        // second are ignored, and fewer than two fail the request.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            return false;
        }
        String appId = adIds[0];
        String adUnitId = adIds[1];
        log("appkey : " + appId);
        log("pid : " + adUnitId);
        // ctx is cast to Activity without a check, so it must be an Activity or a
        // ClassCastException is thrown.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(adUnitId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        } else {
            // If the SDK is not ready, init is started and this request fails; a later request can
            // load once init is done.
            if (!PangleInitManager.getInstance().isInit()) {
                PangleInitManager.getInstance().initSDK(ctx, appId, null);
                return false;
            }
            log("start load");
            // Reset before loading so values from the previous load cannot leak into this
            // request's reports.
            extraReportParameter.clear();
            ecpm = 0;
            jhId = adUnitId;
            mVirIds = null;
            // Requested height of 50 matches the 50dp container height used in startShowAd.
            PAGBannerSize size = new PAGBannerSize(320, 50);
            PAGBannerRequest bannerRequest = new PAGBannerRequest(ctx,size);
            PAGBannerAd.loadAd(adUnitId, bannerRequest, loadListener);

            // Bidding reports both child and union bid requests, while waterfall reports only the
            // union request.
            if (isBidding()) {
                reportChildBidRequest();
                reportUnionBidRequest();
            } else {
                reportUnionRequest();
            }
            setRotaRequestTime();
            return true;
        }
    }


    private PAGBannerAdLoadCallback loadListener = new PAGBannerAdLoadCallback() {
        @Override
        public void onError(@NonNull PAGErrorModel errorModel) {
            String msg = " onAdLoadFailed 请求失败 code:" + errorModel.getErrorCode() + " msg " + errorModel.getErrorMessage();
            log(msg);
            // A failed waterfall load still records the request through reportRequestAd; bidding
            // mode skips it.
            if (!isBidding()) {
                reportRequestAd();
            }
            notifyRequestAdFail(errorModel.getErrorCode(), errorModel.getErrorMessage());
        }

        @Override
        public void onAdLoaded(PAGBannerAd ad) {
            log(" onAdLoaded ");
            if (ad == null) {
                log( " ad is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ad is null");
                return;
            }
            // Kept for startShowAd to fetch the view and for destroy in onFinishClearCache.
            pagBannerAd = ad;
            pagBannerAd.setAdInteractionCallback(new PAGBannerAdInteractionCallback() {
                @Override
                public void onAdShowed() {
                    log(" onAdShowed ");
                    notifyShowAd();
                }

                @Override
                public void onAdClicked() {
                    log(" onAdClicked ");
                    notifyClickAd();
                }

                @Override
                public void onAdDismissed() {
                    log(" onAdDismissed ");
                }

                @Override
                public void onAdShowFailed(@NonNull PAGErrorModel errorModel) {
                    int code = 0;
                    String msg = "onAdShowFailed";
                    if (errorModel != null) {
                        code = errorModel.getErrorCode();
                        msg = " onAdShowFailed " + errorModel.getErrorCode() + " msg " + errorModel.getErrorMessage();
                    }
                    log(msg);
                    notifyShowAdError(code, msg);
                }

                @Override
                public void onAdReturnRevenue(PAGAdEcpmInfo pagAdEcpmInfo) {
                    log(" onAdReturnRevenue " + pagAdEcpmInfo);
                    if (pagAdEcpmInfo == null) {
                        return;
                    }
                    // A zero, negative or NaN revenue fails the !(revenue > 0) test and is
                    // replaced by getAdPrice; for example "0" becomes the configured ad price.
                    double revenue = CommonStringUtil.toDouble(pagAdEcpmInfo.getRevenue(),0);
                    if (!(revenue > 0)) {
                        revenue = getAdPrice();
                    }
                    reportAdRevenue(pagAdEcpmInfo, revenue);
                }
            });

            // Without winning ecpm info the load counts as failed, even though an ad object was
            // returned.
            PAGAdEcpmInfo ecpmInfo = pagBannerAd.getWinEcpm();
            if (ecpmInfo == null) {
                log(" ecpmInfo is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ecpmInfo is null");
                return;
            }
            //ecpmInfo
            String name = ecpmInfo.getAdnName();
            String placementID = ecpmInfo.getPlacement();
            String ecpmStr = ecpmInfo.getRevenue();
            int isBiddingNetwork = ecpmInfo.getBiddingType();
            String adUnitID = ecpmInfo.getAdUnit();
            log(" onAdLoaded adSourceName " + name + " adSourceId " + placementID + " ecpm " + ecpmStr + " isBiddingNetwork " + isBiddingNetwork + " jhID " + adUnitID);
            log(" onAdLoaded getCpm " + ecpmInfo.getCpm() + " getCurrency " + ecpmInfo.getCurrency() + " getAdFormat " + ecpmInfo.getAdFormat() + " getPrecision " + ecpmInfo.getPrecision());
            childPlacementId = placementID;
            // The lookup combines the winning placement with the unit id; its result drives the
            // reporting branches below.
            mVirIds = VirIdsManager.getInstance().getPangleVirIdsByUnionId(childPlacementId, jhId);

            // For example a revenue string of "0.0012" gives ecpm 0.0012, and an unparseable
            // string gives 0.
            ecpm = CommonStringUtil.toDouble(ecpmInfo.getRevenue(),0);


            // Bidding passes the price into the success notification and reports bid success;
            // waterfall notifies without a price.
            if (isBidding()) {
                setBidPlatformId(name);
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
            } else {
                setWFPlatformId(name);
                notifyRequestAdSuccess();
            }

        }
    };


    /**
     * 上报收益
     *
     * @param pagAdEcpmInfo
     * @param revenue
     */
    public void reportAdRevenue(PAGAdEcpmInfo pagAdEcpmInfo, double revenue) {
        // Direct callers with null info or non-positive revenue report nothing.
        if (pagAdEcpmInfo == null || !(revenue > 0)) {
            return;
        }
        String name = pagAdEcpmInfo.getAdnName();
        AdRevenueReporter.RevenueData rdata = new AdRevenueReporter.RevenueData(revenue, adPlatConfig.platId, adzConfig.adzCode, name);
        rdata.setPrecisionTypeStr(pagAdEcpmInfo.getPrecision());
        rdata.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        rdata.setSecond_price_max(getMaxSecondPrice());
        rdata.setSecond_price_backup(getMaxSecondPriceBackUp());
        AdRevenueReporter.getInstance().reportPangleAppPurchase(rdata);

        // Revenue is scaled by 1,000,000; for example 0.0025 becomes about 2500 before
        // doubleToString formats it.
        String ecpm = CommonStringUtil.doubleToString(revenue * 1000000);
        // reportAdvPrice runs only when pangle won, while the union price is reported for every
        // network.
        if (TextUtils.equals(name, "pangle")) {
            reportAdvPrice(ecpm, 1);
        }
        reportUnionAdvPrice(ecpm);
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // Showing is silently skipped when there is no context or the Activity is finishing.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A new container is built on each show; the banner is detached from any earlier
                // parent first, because a View can have only one parent and addView would throw
                // otherwise.
                ViewGroup adContainer = new RelativeLayout(ctx);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        DensityUtils.dpToPx(ctx, 50));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // Nothing is added when no ad was loaded or it was destroyed, and no show error is
                // notified in that case.
                if (pagBannerAd!=null) {
                    bannerView = pagBannerAd.getBannerView();
                    if (bannerView!=null) {
                        ViewGroup parent=(ViewGroup)bannerView.getParent();
                        if (parent!=null){
                            parent.removeView(bannerView);
                        }
                        adContainer.addView(bannerView, lp);
                        addAdView(adContainer);
                    }
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        // Dropping the listener and destroying the banner releases the SDK objects; pagBannerAd
        // becomes null, so a later startShowAd adds nothing.
        if (loadListener != null) {
            loadListener = null;
        }
        if (pagBannerAd!=null){
            pagBannerAd.destroy();
            pagBannerAd=null;
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        // Returns the live map, not a copy.
        return extraReportParameter;
    }

}
