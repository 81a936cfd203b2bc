/*
 * Loads and shows a Pangle rewarded video, either as a waterfall entry or as a client-side bidder,
 * and prepares the data that goes with its reports. startRequestAd parses the app key and
 * placement, initialises the SDK and, on success, resets per-request state and starts the load
 * with loadListener. On load, loadListener attaches the interaction callback, reads the winning
 * source's ecpm info, applies the waterfall floor check and looks up virtual ids. setBidPlatformId
 * or setWFPlatformId then sets the report flags and fills extraReportParameter before success is
 * signalled. Revenue callbacks flow into reportAdRevenue.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ad.callback.VideoAdListener;
import config.AdPlatConfig;
import config.AdzConfig;
import config.VirtualIds;

import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.common.common.utils.CommonStringUtil;
import com.jh.utils.AdRevenueReporter;
import com.jh.utils.AdRevenueReporter.RevenueData;
import com.jh.utils.LogUtil;
import com.jh.utils.VirIdsManager;

import java.util.HashMap;

public class PangleRewardedAdapter extends AdapterBase2 {

    public static final int ADPLAT_ID = 393;
    public static final int ADPLAT_C2S_ID = 439;
    private PAGRewardedAd pagRewardedAd;
    private String unionId;
    private String childPlacementId;
    /**
     * Revenue of the winning source, parsed from the load's ecpm info; it is 0 when absent or
     * unparseable and is reset before each load.
     */
    private double ecpm = 0;
    /**
     * Virtual ids looked up for the child placement that won the load; null until that point, and
     * the platform-id methods handle it still being null afterwards.
     */
    private VirtualIds mVirIds = null;
    /**
     * Extra fields attached to reports; cleared at the start of each load, filled from the virtual
     * ids by the platform-id methods and handed out by getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();//用于上报的广告扩展数据

    public PangleRewardedAdapter(Context context, AdPlatConfig platConfig, AdzConfig adzConfig,
                                 VideoAdListener adListener) {
        super(context, platConfig, adzConfig, adListener);

    }

    @Override
    protected int getMediationType() {
        return 581;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    private void log(String msg) {
        String logHead = "------PangleJH Video ";
        // Bidding requests use a separate log prefix so that C2S and waterfall runs can be told
        // apart.
        if (isBidding()) {
            logHead = "------PangleJH C2S Video ";
        }
        LogUtil.LogDByDebug(adPlatConfig.platId + logHead + msg);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdVals = adPlatConfig.adIdVals;
        String[] splits = adIdVals.split(",");
        // adIdVals needs an app key and a placement id, for example "k,p"; any further entries are
        // ignored.
        if (splits.length < 2) {
            return false;
        }
        String appkey = splits[0];
        String placementId = splits[1];
        log("appkey : " + appkey);
        log("pid : " + placementId);

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(placementId) || ctx == null
                || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Loading starts only from the init callback, so this method returns true before the SDK
        // is ready, and a failed init is reported asynchronously.
        PangleInitManager.getInstance().initSDK(ctx,
                appkey,
                new AdsInitCallbacks.InitCallback2() {
                    @Override
                    public void onInitSucceed(Object o) {
                        log("start load");
                        // Per-request state is cleared here so that values from a previous load
                        // cannot carry into this load's price and reports.
                        extraReportParameter.clear();
                        ecpm = 0;
                        // The requested placement id is kept as the union id for the later
                        // virtual-id lookup.
                        unionId = placementId;
                        mVirIds = null;
                        PAGRewardedRequest pagRewardedRequest = new PAGRewardedRequest(ctx);
                        PAGRewardedAd.loadAd(placementId, pagRewardedRequest, loadListener);
                        // Bidding reports both a child and a union bid request; waterfall reports
                        // only a union request, and its request report is sent later, once the
                        // outcome is known.
                        if (isBidding()) {
                            reportChildBidRequest();
                            reportUnionBidRequest();
                        } else {
                            reportUnionRequest();
                        }
                        setRotaRequestTime();
                    }

                    @Override
                    public void onInitFail(Object o) {
                        notifyRequestAdFail(-999, "init fail");
                    }
                });
        return true;
    }

    private PAGRewardedAdLoadCallback loadListener = new PAGRewardedAdLoadCallback() {
        @Override
        public void onError(@NonNull PAGErrorModel pagErrorModel) {
            // Callbacks that arrive after a timeout, or with no live activity, are ignored without
            // notifying the base class.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String msg = "onError";
            if (pagErrorModel != null) {
                msg = " onAdLoadFailed 请求失败 code:" + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage();
            }
            log(msg);
            // In waterfall mode the request report is sent before the failure notification;
            // bidding skips it.
            if (!isBidding()) {
                reportRequestAd();
            }
            notifyRequestAdFail(pagErrorModel.getErrorCode(), pagErrorModel.getErrorMessage());
        }

        @Override
        public void onAdLoaded(PAGRewardedAd pagRewardedAd) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" onAdLoaded ");
            if (pagRewardedAd == null) {
                log(" ad is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ad is null");
                return;
            }
            PangleRewardedAdapter.this.pagRewardedAd = pagRewardedAd;
            // Interaction events are forwarded to the base class; a reward notifies both rewarded
            // and completed, while a reward failure is only logged.
            PangleRewardedAdapter.this.pagRewardedAd.setAdInteractionCallback(new PAGRewardedAdInteractionCallback() {
                @Override
                public void onAdShowed() {
                    log(" onAdShowed ");
                    notifyVideoStarted();

                }

                @Override
                public void onAdShowFailed(@NonNull PAGErrorModel pagErrorModel) {
                    String msg = "onAdShowFailed";
                    int code = 0;
                    if (pagErrorModel != null) {
                        code = pagErrorModel.getErrorCode();
                        msg = " onAdShowFailed " + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage();
                    }
                    log(msg);
                    notifyShowAdError(code, msg);
                }

                @Override
                public void onAdClicked() {
                    log(" onAdClicked");
                    notifyClickAd();
                }

                @Override
                public void onAdDismissed() {
                    log(" onAdDismissed");
                    notifyCloseVideoAd();
                }

                @Override
                public void onUserEarnedReward(PAGRewardItem pagRewardItem) {
                    log(" onUserEarnedReward");
                    notifyVideoRewarded("");
                    notifyVideoCompleted();
                }

                @Override
                public void onUserEarnedRewardFail(@NonNull PAGErrorModel pagErrorModel) {
                    if (pagErrorModel != null) {
                        log(" onUserEarnedRewardFail " + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage());
                    }
                }

                @Override
                public void onAdReturnRevenue(PAGAdEcpmInfo pagAdEcpmInfo) {
                    log(" onAdReturnRevenue " + pagAdEcpmInfo);
                    if (pagAdEcpmInfo == null) {
                        return;
                    }
                    // Revenue that parses to zero, is negative, or fails to parse (default 0)
                    // falls back to getAdPrice.
                    double ecpm = CommonStringUtil.parseDouble(pagAdEcpmInfo.getRevenue(), 0d);
                    if (!(ecpm > 0)) {
                        ecpm = PangleRewardedAdapter.this.getAdPrice();
                    }
                    reportAdRevenue(pagAdEcpmInfo, ecpm);
                }
            });
            // The winning source's ecpm info is required; without it the load counts as failed
            // even though an ad object exists.
            PAGAdEcpmInfo ecpmInfo = PangleRewardedAdapter.this.pagRewardedAd.getWinEcpm();
            if (ecpmInfo == null) {
                log(" ecpmInfo is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ecpmInfo is null");
                return;
            }
            log(" onAdLoaded adSourceName " + ecpmInfo.getAdnName() +
                    " adSourceId " + ecpmInfo.getPlacement() + " ecpm " + ecpmInfo.getRevenue() + " isBiddingNetwork " + ecpmInfo.getBiddingType() + " jhID " + ecpmInfo.getAdUnit());
            log(" onAdLoaded getCpm " + ecpmInfo.getCpm() + " getCurrency " + ecpmInfo.getCurrency() + " getAdFormat " + ecpmInfo.getAdFormat() + " getPrecision " + ecpmInfo.getPrecision());
            // For example, a revenue of "1.5" gives ecpm 1.5, while a missing or bad value gives
            // 0.
            ecpm = CommonStringUtil.parseDouble(ecpmInfo.getRevenue(), 0d);
            // A waterfall load is rejected when its ecpm is under the floor, but only if the
            // zone's reqOpzRule is 777 and the platform's ensure flag is not 1; for example, ecpm
            // 0.8 against a floor of 1.0 fails with "below price".
            if (!isBidding() && ecpm < getBidOrWfFloorPrice() && adzConfig.reqOpzRule == 777 && adPlatConfig.ensure != 1) {
                reportRequestAd();
                notifyRequestAdFail(-999, " ecpmInfo below price ");
                return;
            }
            // The winning child placement, together with the union id, selects the virtual ids
            // used to label reports.
            childPlacementId = ecpmInfo.getPlacement();
            mVirIds = VirIdsManager.getInstance().getPangleVirIdsByUnionId(childPlacementId,
                    unionId);
            // Bidding passes the ecpm as the bid price and reports a union bid success; waterfall
            // only signals success.
            if (isBidding()) {
                setBidPlatformId(ecpmInfo.getAdnName());
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
            } else {
                setWFPlatformId(ecpmInfo.getAdnName());
                notifyRequestAdSuccess();
            }
        }
    };

    /**
     * Only a win by the source named "pangle" enables data reporting and sends the request report;
     * when virtual ids exist, their fields are put into extraReportParameter first. Any other
     * source turns data reporting off and sends nothing here.
     */
    private void setWFPlatformId(String platName) {
        String pangleSdkName = "pangle";
        if (TextUtils.equals(platName, pangleSdkName)) {
            if (mVirIds == null) {
                canReportData = true;
                reportRequestAd();
            } else {
                canReportData = true;
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
            }
        } else {
            canReportData = false;
        }
    }

    /**
     * canReportData is true only when the winning source is "pangle". canReportBidding follows
     * mVirIds.bidding == 1 whenever virtual ids exist, is set false for another source without
     * them, and is left unchanged for "pangle" without them. The virtual-id fields are added
     * whenever mVirIds is set, whatever the source.
     */
    private void setBidPlatformId(String platName) {
        String pangleSdkName = "pangle";
        if (TextUtils.equals(platName, pangleSdkName)) {
            if (mVirIds == null) {
                canReportData = true;
            } else {
                canReportData = true;
                if (mVirIds.bidding == 1) {
                    canReportBidding = true;
                } else {
                    canReportBidding = false;
                }
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
            } else {
                if (mVirIds.bidding == 1) {
                    canReportBidding = true;
                } else {
                    canReportBidding = false;
                }
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing runs on the UI thread and happens only when the ad object exists and
                // reports ready; otherwise the call does nothing.
                if (pagRewardedAd != null && pagRewardedAd.isReady()) {
                    log(" showVideo ");
                    pagRewardedAd.show((Activity) ctx);
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (pagRewardedAd != null) {
            // Dropping the reference makes isLoaded false until the next successful load.
            pagRewardedAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return pagRewardedAd != null && pagRewardedAd.isReady();
    }

    @Override
    public double getSDKPrice() {
        // Negative values are reported as 0.
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    public void reportAdRevenue(PAGAdEcpmInfo pagAdEcpmInfo, double ecpm) {
        // Nothing is reported without ecpm info or for a non-positive ecpm; a NaN ecpm also fails
        // this check.
        if (pagAdEcpmInfo == null || !(ecpm > 0)) {
            return;
        }
        String network = pagAdEcpmInfo.getAdnName();
        RevenueData data = new RevenueData(ecpm, adPlatConfig.platId, adzConfig.adzCode, network);
        data.setPrecisionTypeStr(pagAdEcpmInfo.getPrecision());
        data.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        data.setSecond_price_max(getMaxSecondPrice());
        data.setSecond_price_backup(getMaxSecondPriceBackUp());
        fillAdQualityReportContext(data);
        AdRevenueReporter.getInstance().reportPangleAppPurchase(data);
        // The ecpm is scaled by one million before being sent as price text; for example, 0.002
        // becomes the double 2000.0.
        double newCPM = ecpm * 1000000;
        String price = CommonStringUtil.valueOf(newCPM);
        String pangleSdkName = "pangle";
        // The advertiser price report is sent only for the "pangle" source, while the union price
        // report is sent for every network.
        if (TextUtils.equals(network, pangleSdkName)) {
            reportAdvPrice(price, 1);
        }
        reportUnionAdvPrice(price);
    }
}
