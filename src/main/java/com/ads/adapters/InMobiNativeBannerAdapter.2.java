/*
 * Connects an InMobi native ad to server-to-server bidding and shows it as a native banner.
 * preLoadBid builds a bid request that carries an SDK token. onBidResult keeps the winning payload
 * and reports its price. startRequestAd creates the InMobiNative on the UI thread and loads that
 * payload, and startShowAd turns the loaded ad into a NativeBannerView inside rootView. The calls
 * must come in that order, because mPayload, resultBidder and inMobiNative carry state from one
 * step to the next. onFinishClearCache detaches the view and destroys the SDK object.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.common.common.utils.CommonStringUtil;
import com.common.common.utils.DensityUtils;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import bid.BidRequest;
import bid.BidResult;
import config.AdConfig2;
import config.AdzConfig;
import ad.callback.ExploreAdListener;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;

import java.util.HashMap;
import java.util.Map;

public class InMobiNativeBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_S2S_ID =332;
    /**
     * Created in startRequestAd and read by render, the click handler, onPause and onResume;
     * onFinishClearCache destroys it and sets it to null.
     */
    private InMobiNative inMobiNative;
    /**
     * Built by render; onFinishClearCache takes it off whatever parent it has.
     */
    private NativeBannerView nativeBannerView;

    /**
     * Bid payload from onBidResult; startRequestAd loads it as bytes, and skips the load when it
     * is empty.
     */
    private String mPayload;
    /**
     * Stays null until onBidResult runs, and receiveBidResult sends no win or loss URLs while it
     * is null.
     */
    private BidResult resultBidder;
   
    public InMobiNativeBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 adPlatConfig, AdzConfig adzConfig, ExploreAdListener listener) {
        super(viewGroup, context, adPlatConfig, adzConfig, listener);
    }

    /**
     * A new map is built on each call, and both the token request and the InMobiNative extras use
     * it, so the two carry the same parameters.
     */
    private Map<String, String> getExtras() {
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("tp", "c_adv");
        requestParameters.put("tp-ver", CommonStringUtil.toStringValue(2.96));
        return requestParameters;
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Inmobi S2S NativeBanner ";
        LogUtil.LogDByDebug(tag + msg);
    }

    /**
     * Picks one of two layouts: a media layout around the SDK's primary view, or an icon layout
     * from the icon URL when there is no primary view. It reports failure with -999 when neither
     * is available. The build happens here, but the view only reaches rootView in the asynchronous
     * onRenderSuccess callback.
     */
    private void render(Context context, InMobiNative inMobiNative) {
        RelativeLayout nativeAdLayout = new RelativeLayout(context);
        // The same 100dp width is passed again as setMediaW below, so the requested primary view
        // and the media slot have the same width.
        View mediaView = inMobiNative.getPrimaryViewOfWidth(context, nativeAdLayout, nativeAdLayout, DensityUtils.dpToPx(context, 100.0F));
        log("getAdIconUrl " + inMobiNative.getAdIconUrl());
        if (mediaView != null) {
            nativeBannerView = new NativeBannerView.NativeBannerViewBuilder()
                    .setRenderType(1)
                    .setNativeAdLayout(nativeAdLayout)
                    .setMediaView(mediaView)
                    .setTitle(inMobiNative.getAdTitle())
                    .setDesc(inMobiNative.getAdDescription())
                    .setCtaText(inMobiNative.getAdCtaText())
                    .setMediaLayoutType(2)
                    .setMediaW(DensityUtils.dpToPx(context, 100.0F))
                    .setFixType(1)
                    .build(context);
        } else {
            // The icon fallback needs an icon URL; with no primary view and no icon there is
            // nothing to render.
            if (TextUtils.isEmpty(inMobiNative.getAdIconUrl())) {
                notifyRequestAdFail(-999, " bannerView null");
                return;
            }
            nativeBannerView = new NativeBannerView.NativeBannerViewBuilder()
                    .setRenderType(0)
                    .setNativeAdLayout(nativeAdLayout)
                    .setTitle(inMobiNative.getAdTitle())
                    .setDesc(inMobiNative.getAdDescription())
                    .setCtaText(inMobiNative.getAdCtaText())
                    .setMediaUrl(inMobiNative.getAdIconUrl())
                    .build(context);
        }
        // Rendering reports back through callbacks, so failures reach notifyRequestAdFail from
        // here and not from startShowAd.
        nativeBannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderFail(String reason) {
                notifyRequestAdFail(-999, reason);
            }

            @Override
            public void onRenderSuccess(NativeBannerView view) {
                // When rootView or the view is null, nothing is attached and no failure is
                // reported either.
                if (rootView != null && view != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    // The container is cleared first so that only this ad's view occupies it,
                    // centred by the CENTER_IN_PARENT rule.
                    rootView.removeAllViews();
                    rootView.addView(view, params);

                    // Clicks on the wrapper view are passed to the SDK through
                    // reportAdClickAndOpenLandingPage, and the SDK opens the landing page itself.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            log(" adContainer onClick ");
                            // The field is checked again because onFinishClearCache may have
                            // destroyed the ad and set it to null before the click arrives.
                            if (inMobiNative != null) {
                                inMobiNative.reportAdClickAndOpenLandingPage();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad();
        // The price is reported right away; the payload is held until startRequestAd loads it.
        notifyBidPrice(this.resultBidder.getPrice());
    }

    //资源回收
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Teardown swallows any exception, so a failure here never reaches the caller.
        try {
            if (nativeBannerView != null && nativeBannerView.getParent() != null) {
                ((ViewGroup) nativeBannerView.getParent()).removeView(nativeBannerView);
            }

            // Setting the field to null after destroy keeps pause, resume and click from using a
            // destroyed object, and a second call skips destroy.
            if (inMobiNative != null) {
                inMobiNative.destroy();
                inMobiNative = null;
            }
        } catch (Exception e) {
        }
    }

    //生命周期相关
    @Override
    public void onPause() {
        log("onPause");
        if (inMobiNative != null) {
            inMobiNative.pause();
        }
    }

    @Override
    public void onResume() {
        log("onResume");
        if (inMobiNative != null) {
            inMobiNative.resume();
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // ctx is cast to Activity here, so this path expects an Activity context.
        if (ctx != null && !((Activity)ctx).isFinishing()){
            String adIdData = adPlatConfig.adIdVals;
            // adIdVals is read as "appId,placementId"; for example "111,222" gives appId "111" and
            // placementId "222", and any further fields are ignored.
            String[] splits = adIdData.split(",");
            if (splits.length < 2) {
                return null;
            }
            String appId = splits[0];
            String placementId = splits[1];
            // The first call before the SDK is initialised only starts initialisation and returns
            // null, so that round gets no bid; later calls go on once isInit is true.
            if (!InMobiInitManager.getInstance().isInit()) {
                InMobiInitManager.getInstance().initSDK(ctx, appId, null);
                return null;
            }
            // The token is fetched with the same extras that are later set on the ad.
            String token = InMobiSdk.getToken(getExtras(), "");
            return new BidRequest()
                    .setAppId(appId)
                    .setPlacementId(placementId)
                    .setPlatId(CommonStringUtil.toStringValue(3))
                    .setAdzTag(CommonStringUtil.toStringValue(adPlatConfig.platId))
                    .setInstl(0)
                    .setToken(token)
                    .setMaterialType(2)
                    .setzKey(adzConfig.adzCode)
                    .setAdzType(adzConfig.adzType);
        }
        return null;
    }

    @Override
    public void receiveBidResult(boolean isSuccess, double price, String reason, Map<String, Object> extras) {
        // The base class handles the result first; this adapter then adds the win or loss URLs
        // from the stored bid.
        super.receiveBidResult(isSuccess, price, reason, extras);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isSuccess, resultBidder.getNurl(), resultBidder.getLurl(), price, reason);
    }

    //广告加载和准备
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        if (ctx != null && !((Activity)ctx).isFinishing()) {
            String adIdData = adPlatConfig.adIdVals;
            String[] splits = adIdData.split(",");
            if (splits.length < 2) {
                return false;
            }
            String appId = splits[0];
            String unitId = splits[1];
            log(" unitid: " + unitId);
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(unitId)) {
                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The unit id from the config is parsed into the numeric placement id that
                        // the constructor takes.
                        long placementId = CommonStringUtil.parseLong(unitId);
                        inMobiNative = new InMobiNative(ctx, placementId, new NativeAdEventListener() {
                            @Override
                            public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative, @NonNull AdMetaInfo adMetaInfo) {
                                log(" onAdLoadSucceeded ");
                                if (adMetaInfo != null ) {
                                    String creativeID = adMetaInfo.getCreativeID();
                                    log("creativeId:" + creativeID);
                                    setCreativeId(creativeID);
                                }
                                // Success is reported whether or not meta info was present; the
                                // creative id is only set when it is.
                                notifyRequestAdSuccess();
                            }

                            @Override
                            public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus requestStatus) {
                                log("onAdLoadFailed: " + requestStatus.getMessage() + " " + requestStatus.getStatusCode());
                                // The failure code is the ordinal of the status-code enum, so the
                                // first constant maps to 0, the second to 1, and so on.
                                notifyRequestAdFail(requestStatus.getStatusCode().ordinal(), requestStatus.getMessage());
                            }

                            @Override
                            public void onAdFullScreenDismissed(@NonNull InMobiNative inMobiNative) {
                                log("onAdFullScreenDismissed");
                                notifyCloseAd();
                            }

                            @Override
                            public void onAdClicked(@NonNull InMobiNative inMobiNative) {
                                log("onAdClicked");
                                notifyClickAd();
                            }

                            @Override
                            public void onAdImpression(@NonNull InMobiNative inMobiNative) {
                                log("onAdImpressed");
                                notifyShowAd();
                            }

                            @Override
                            public void onAdFetchSuccessful(@NonNull InMobiNative inMobiNative, @NonNull AdMetaInfo adMetaInfo) {
                                log("onAdFetchSuccessful: ");
                            }
                        });
                        // Extras are attached before load so that they go with the request.
                        inMobiNative.setExtras(getExtras());
                        log("banner load ");
                        // Without a payload no load is issued and no callback fires. getBytes()
                        // uses the platform default charset.
                        if (inMobiNative != null && !TextUtils.isEmpty(mPayload)) {
                            inMobiNative.load(mPayload.getBytes());
                        }
                    }
                });
                // True only means the work was queued, not that the ad loaded.
                return true;
            }
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity)ctx).isFinishing()){
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rendering runs only when both title and description are non-empty; otherwise
                    // nothing is shown and no failure is reported.
                    if (!TextUtils.isEmpty(inMobiNative.getAdTitle()) && !TextUtils.isEmpty(inMobiNative.getAdDescription())) {
                        render(ctx, inMobiNative);
                    }
                }
            });
        }
    }
}
