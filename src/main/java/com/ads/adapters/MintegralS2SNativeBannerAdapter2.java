/*
 * Serves a server-to-server bid Mintegral native ad as a banner. preLoadBid builds a BidRequest
 * from the comma-separated adIdVals once the SDK is initialized, and onBidResult stores the
 * winning payload and price. startRequestAd then creates an MBBidNativeHandler on the UI thread
 * and loads that payload. The shared listener checks the first Campaign, builds and renders a
 * NativeBannerView, and sets isloaded on render success. startShowAd registers the campaign on
 * that view and adds it, and the impression callback sets isShowed so that onFinishClearCache can
 * release the handler.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.utils.CommonStringUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import bid.BidRequest;
import bid.BidResult;
import config.AdBidConfig;
import config.AdViewConfig;
import ad.callback.AdShowListener;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

public class MintegralS2SNativeBannerAdapter2 extends BannerAdapterBase2 {

    public static final int ADPLAT_S2S_ID = 136;// 广告平台常量id
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * Set only after a successful render and reset by preLoadBid; isLoaded reports it.
     */
    private boolean isloaded = false;
    /**
     * Set by onLoggingImpression and cleared by preLoadBid or onFinishClearCache; it gates handler
     * release.
     */
    private boolean isShowed = false;
    /**
     * Bid outcome from onBidResult; receiveBidResult sends no win or loss notice while it is null.
     */
    private BidResult resultBidder;
    private NativeBannerView mNativeBannerView;
    /**
     * First campaign of the last load; startShowAd needs it non-null to register the view.
     */
    private Campaign campaign;
    private String mUnitid;
    /**
     * Bid payload handed to bidLoad; startRequestAd starts no load while it is empty.
     */
    private String mPayload;
    private String mAppid;

    public MintegralS2SNativeBannerAdapter2(ViewGroup viewGroup, Context context, AdViewConfig adzConfig, AdBidConfig adPlatConfig,
                                            AdShowListener adListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Native Banner " + msg);
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        // The handler is released only after an impression has set isShowed; a loaded but unshown
        // handler is kept until the next request replaces it.
        if (mMBNativeHandler != null && isShowed) {
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            isShowed = false;
            // The close is reported only when a shown handler was actually released.
            notifyCloseAd();
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        isloaded = false;
        isShowed = false;
        String adIdValues = adPlatConfig.adIdVals;
        // adIdVals holds app id, app key and unit id, so "a,k,u" gives mAppid "a" and mUnitid "u".
        // "a,k" has length 2 and returns null, and so does "a,k," because split drops trailing
        // empty strings.
        String[] adIds = adIdValues.split(",");
        if (adIds.length < 3) {
            return null;
        }
        mAppid = adIds[0];
        mUnitid = adIds[2];
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }
        // ctx is cast to Activity, so it must be an Activity here; a finishing Activity yields no
        // request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // While the SDK is not ready, initialization is started and this round yields no bid; a
        // later preLoadBid proceeds once isInit is true.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerid);
        BidRequest bidRequest = new BidRequest();
        // The platform id 15 and the SDK version string are fixed for every request, adzTag
        // carries this adapter's configured platId, and the buyer uid is sent as the token.
        bidRequest.setAppId(mAppid).setPlacementId(mUnitid).setPlatId(CommonStringUtil.valueOf(15))
                .setAdzTag(CommonStringUtil.valueOf(adPlatConfig.platId)).setInstl(0).setToken(buyerid).setSdkVer("MAL_17.1.61")
                .setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isWinner, double secondPrice, String lossReason, Map<String, Object> extra) {
        super.receiveBidResult(isWinner, secondPrice, lossReason, extra);
        // Without a stored bid result there are no win or loss URLs, so only the base handling
        // runs.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWinner, this.resultBidder.getNurl(), this.resultBidder.getLurl(), secondPrice, lossReason);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        // The timeout reaches the view only if one was already built; the listener also checks
        // isTimeOut to drop late results.
        if (mNativeBannerView != null) {
            mNativeBannerView.setTimeOut();
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdValues = adPlatConfig.adIdVals;
        String[] adIds = adIdValues.split(",");
        if (adIds.length < 3) {
            return false;
        }
        String appid = adIds[0];
        String appKey = adIds[1];
        String unitid = adIds[2];

        log(" unitid: " + unitid);
        // Unlike preLoadBid, this also requires a non-empty app id.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitid);
                    // Requests a single ad for this unit id, with video support.
                    properties.put("ad_num", 1);
                    properties.put("videoSupport", true);
                    // A handler left from an earlier request is released and detached so that its
                    // callbacks no longer reach this adapter.
                    if (mMBNativeHandler != null) {
                        mMBNativeHandler.bidRelease();
                        mMBNativeHandler.setAdListener(null);
                    }
                    mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                    mMBNativeHandler.setAdListener(mNativeAdListener);
                    // bidLoad runs only with a payload from onBidResult; without one the handler
                    // is created but no load is started.
                    if (mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)) {
                        mMBNativeHandler.bidLoad(mPayload);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        // Handler, rendered view and campaign must all exist, otherwise showing is skipped without
        // a notice; the view is added full width, wrap-content height and centered.
        if (mMBNativeHandler != null && mNativeBannerView != null && campaign != null) {
            mMBNativeHandler.registerView(mNativeBannerView, campaign);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(mNativeBannerView, adParams);
        }
    }

    /**
     * Shared by every handler this adapter creates; it turns SDK callbacks into notify calls and
     * builds the banner view.
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int adsourceType) {
            log("onLoggingImpression");
            // Reporting the show and setting isShowed is what allows onFinishClearCache to release
            // the handler later.
            notifyShowAd();
            isShowed = true;
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError: " + message);
            // Errors arriving after a timeout, or once the Activity is finishing, are dropped
            // without a notice.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyRequestAdFail(-999, message);
        }

        @Override
        public void onAdLoaded(List<Campaign> list, int nativeType) {
            log("onAdLoaded");
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // Only the first campaign is used; an empty list, a missing app name or a missing
            // image URL each fail with -999.
            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            campaign = list.get(0);
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }
            String title = campaign.getAppName();
            String desc = campaign.getAppDesc();
            String cta = campaign.getAdCall();
            // A null call-to-action falls back to "look over now"; an empty one is kept as it is.
            if (campaign.getAdCall() == null) {
                cta = "look over now";
            }
            MBAdChoice mbAdchoice = new MBAdChoice(ctx);
            mbAdchoice.setCampaign(campaign);
            // Timeout and Activity state are checked again just before the banner view is built.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            NativeBannerView.NativeBannerViewBuilder builder = new NativeBannerView.NativeBannerViewBuilder();
            // The banner is built from the campaign's title, description, image URL and
            // call-to-action in a new RelativeLayout, with the ad-choice view and the zone's
            // bannerType; the cast requires adzConfig to be an AdViewConfig.
            mNativeBannerView = builder.setRenderType(0).setNativeAdLayout(new RelativeLayout(ctx))
                    .setTitle(title).setMediaUrl(campaign.getImageUrl())
                    .setDesc(desc).setCtaText(cta).setAdOptionsView(mbAdchoice)
                    .setBannerType(((AdViewConfig) adzConfig).bannerType)
                    .build(ctx);
            // Success is reported only after rendering succeeds, and isloaded is set after that
            // notice; a render failure reports -999 with the render message.
            mNativeBannerView.render(new NativeBannerView.RenderListener() {
                @Override
                public void onRenderSuccess(NativeBannerView nativeBannerView) {
                    log("onRenderSuccess");
                    notifyRequestAdSuccess();
                    isloaded = true;
                }

                @Override
                public void onRenderFail(String message) {
                    log("onRenderFail: " + message);
                    notifyRequestAdFail(-999, message);
                }
            });
        }
    };
}
