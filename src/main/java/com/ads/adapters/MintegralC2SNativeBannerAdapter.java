/*
 * Runs a client-side Mintegral header bid, then loads one native ad and renders it into a banner
 * slot. preLoadBid reads the comma-separated id list and makes sure the SDK is initialized. It
 * then starts a BidManager whose listener stores the BidResponsed and reports its price, and
 * receiveBidResult later sends the win or loss notice for that stored response. startRequestAd
 * creates an MBBidNativeHandler on the UI thread and loads it with the stored bid token;
 * mNativeAdListener checks the first campaign, renders it into a NativeBannerView and caches the
 * result. startShowAd registers and attaches that cached view, and onFinishClearCache releases the
 * handler and drops the cached campaign and view.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bid.BidRequest;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import config.AdConfig2;
import config.AdzConfig;
import ad.callback.ExploreAdListener;

/**
 * Banner adapter whose ad comes from a Mintegral bid token obtained before the ad request, not
 * from a plain placement load.
 */
public class MintegralC2SNativeBannerAdapter extends BannerAdapterBase{

    public static final int ADPLAT_C2S_ID = 327;
    String unitId;
    private MBBidNativeHandler mMBNativeHandler;
    private NativeBannerView mNativeBannerView;
    /**
     * Set by onAdLoaded and read by startShowAd, so show can register the same campaign that was
     * rendered.
     */
    private Campaign campaign = null;
    /**
     * Holds the view only after onRenderSuccess; while it is null, startShowAd does nothing.
     */
    private NativeBannerView cacheNativeBannerView = null;

    /**
     * The last successful bid response, or null after a failed or empty bid; its token drives
     * bidLoad and it is the target of the win and loss notices.
     */
    private BidResponsed responsed;

    public MintegralC2SNativeBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 adPlatConfig, AdzConfig adzConfig, ExploreAdListener listener) {
        super(viewGroup, context, adPlatConfig, adzConfig,listener);
    }

    @Override
    protected boolean isPreLoadBid() {
        // Reports that this adapter bids through preLoadBid.
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mMBNativeHandler != null) {
            // The bid is released and the listener detached before the handler reference is
            // dropped, so late SDK callbacks no longer reach this adapter.
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }

        if(campaign != null){
            campaign = null;
        }
        if(cacheNativeBannerView != null){
            cacheNativeBannerView = null;
        }
    }


    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String adIds = adPlatConfig.adIdVals;
        // Index 2 is the unit id, so "a,b,c" gives unitId "c" and "a,b" returns null. Because
        // split drops trailing empty strings, "a,b," also has length 2.
        String[] ids = adIds.split(",");
        if(ids.length < 3){
            return null;
        }

        unitId = ids[2];

        if(TextUtils.isEmpty(unitId)){
            return null;
        }

        // The context is cast to Activity here, so a non-Activity context would throw
        // ClassCastException.
        if(this.ctx ==null || ((Activity)this.ctx).isFinishing()){
            return null;
        }

        // If the SDK is not ready, initialization is started and this round yields no bid; a later
        // preLoadBid can then bid.
        if(!MintegralSdkManager.getInstance().isInit()){
            MintegralSdkManager.getInstance().initSDK(this.ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The placement argument is empty and only the unit id identifies the slot.
        BidManager bidManager = new BidManager("", unitId);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                log("onFailed msg " +msg);
                responsed = null;
                // A failed bid reports a price of 0 and clears any earlier response, so no stale
                // token is loaded or notified.
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                if(bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken()) || TextUtils.isEmpty(bidResponsed.getPrice())){
                    responsed = null;
                    notifyBidPrice(0);
                    return;
                }
                // The price string is divided by 1000, so "2.5" reports 0.0025. A non-numeric
                // string makes parseDouble throw NumberFormatException.
                double price = Double.parseDouble(bidResponsed.getPrice())/1000d;
                responsed = bidResponsed;//The BidToken required to initiate the Bid request
                notifyBidPrice(price);
            }
        });
        bidManager.bid();// Initiate Bid Request
        // The returned request is empty because the bid runs inside the SDK; the price arrives
        // later through notifyBidPrice in the listener above.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWinBidder, double newPrice, String secondPrice, Map<String, Object> extraInfo) {
        super.receiveBidResult(isWinBidder, newPrice, secondPrice, extraInfo);
        // No notice is sent when the bid failed or was empty.
        if(responsed == null){
            return;
        }
        if (isWinBidder) {
            responsed.sendWinNotice(ctx); //Request Win Notice
        } else {
            // The loss reason is always bidPriceNotHighest, whatever reason the caller passed.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());//Lose Notice
        }
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId +"------Mintegral C2S Native Banner ";
        LogUtil.LogDByDebug(tag + msg);
    }

    // 加载广告
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String appId = "";
        // id 优化为一个字段
        String adIds = adPlatConfig.adIdVals;
        // Same id layout as preLoadBid, but here the app id at index 0 must also be non-empty.
        String[] ids = adIds.split(",");
        if (ids.length < 3) {
            return false;
        }
        appId = ids[0];
        String pidId = ids[1];
        String unitid = ids[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        if(this.ctx ==null || ((Activity)this.ctx).isFinishing()){
            return false;
        }

        ((Activity)this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Set up the relevant parameters required by the Ad object
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitid);
                properties.put("ad_num", 1);//Number of ads requested at the same time
                properties.put("videoSupport", true);
                // Created inside the UI-thread task, which runs after this method has already
                // returned true, so load failures reach the caller only through mNativeAdListener.
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx); //Create Native Ad Object
                mMBNativeHandler.setAdListener(mNativeAdListener); //Register Ad Listener

                // bidLoad is issued only when a bid response is stored.
                if(mMBNativeHandler != null && responsed != null){
                    mMBNativeHandler.bidLoad(responsed.getBidToken()); //Load Ad
                }
            }
        });
        return true;
    }

    // 展示广告
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(this.ctx ==null || ((Activity)this.ctx).isFinishing()){
            return;
        }
        ((Activity)this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three must be set, which happens only after a successful load and render.
                if (mMBNativeHandler != null && campaign != null && cacheNativeBannerView != null) {
                    // The view is registered with the campaign before it is added to the layout.
                    mMBNativeHandler.registerView(cacheNativeBannerView,campaign); // Register view with the native ad object
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheNativeBannerView, params);
                }
            }
        });
    }

    private NativeListener.NativeAdListener mNativeAdListener = new  NativeListener.NativeAdListener() {
        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError: " + message);
            notifyRequestAdFail(-999, message);
        }

        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // 这里假设加载成功才渲染 平台
            if(list != null && !list.isEmpty()){
                // Only the first campaign is used, matching the ad_num of 1 requested in
                // startRequestAd.
                campaign = list.get(0); //Get the first Campaign object
                // A campaign without an app name counts as a failed load, because the name becomes
                // the banner title.
                if(campaign == null || TextUtils.isEmpty(campaign.getAppName())){
                    log("素材加载错误");
                    notifyRequestAdFail(-999, "素材加载错误");
                    return;
                }

                // 图片为空
                if(TextUtils.isEmpty(campaign.getImageUrl())){
                    notifyRequestAdFail(-999, "url is null");
                } else {
                    // 渲染之前要检验下数据
                    String title = campaign.getAppName();
                    String desc = campaign.getAppDesc();
                    // Used when the campaign provides no call-to-action text.
                    String callToActionText = "look over now";
                    if (campaign.getAdCall() != null) {
                        callToActionText = campaign.getAdCall();
                    }

                    // 设置创意 id
                    if(mMBNativeHandler != null){
                        // Requires the handler; if it was already cleared, no creative id is set.
                        String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                        log("creativeId:" +creativeId);
                        setCreativeId(creativeId);
                    }

                    // Rendering is skipped when the activity is gone.
                    if(ctx != null && !((Activity)ctx).isFinishing()){
                        MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                        mbAdChoice.setCampaign(campaign);

                        NativeBannerView.NativeBannerViewBuilder nativeBuilder = new NativeBannerView.NativeBannerViewBuilder();
                        // Render type 0 with a media URL draws the campaign image, with the
                        // MBAdChoice view as the ad-options badge.
                        mNativeBannerView = nativeBuilder.setRenderType(0)
                                .setNativeAdLayout(new RelativeLayout(ctx))
                                .setTitle(title)
                                .setMediaUrl(campaign.getImageUrl())
                                .setDesc(desc)
                                .setCtaText(callToActionText)
                                .setAdOptionsView(mbAdChoice) // AdChoices view of the campaign
                                .build(ctx);

                        mNativeBannerView.render(new NativeBannerView.RenderListener() {
                            @Override
                            public void onRenderFail(String error) {
                                log("onRenderFail: " + error);
                                notifyRequestAdFail(-999, error);
                            }

                            @Override
                            public void onRenderSuccess(NativeBannerView nativeBannerView) {
                                log("onRenderSuccess");
                                // Caching the rendered view here is what later lets startShowAd
                                // attach it.
                                cacheNativeBannerView = nativeBannerView;
                                notifyRequestAdSuccess();
                            }
                        });
                    }
                }
            } else {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
            }
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int adsourceType) {
            // 展示回调
            log("onLoggingImpression");
            // Impressions reported by the SDK are forwarded as the show event; startShowAd itself
            // does not report one.
            notifyShowAd();
        }

        @Override
        public void onAdClick(Campaign campaign) {
            // 点击回调
            log("onAdClick");
            notifyClickAd();
        }
    };


}
