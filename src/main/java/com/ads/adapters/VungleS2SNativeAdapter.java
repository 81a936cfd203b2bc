/*
 * Runs a Vungle native ad through server-side bidding. preLoadBid builds a bid request with a
 * Vungle bidding token, onBidResult keeps the returned payload and price, startRequestAd loads a
 * NativeAd from that payload, and startShowAd renders it into a NativeAdContainer. That order
 * matters, since placementId comes from preLoadBid and adMarkup from onBidResult. Load,
 * impression, click and failure events go to the base class notify methods, and closing the
 * container clears the views before reporting the close.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.CommonStringUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import bid.BidRequest;
import bid.BidResult;
import ad.callback.AdStatusListener;
import config.AdConfigParams;
import config.AdzConfig;

import java.util.Map;

public class VungleS2SNativeAdapter extends BaseAdAdapter {

    /**
     * Second entry of adIdVals, set in preLoadBid and read when startRequestAd creates the
     * NativeAd.
     */
    private String placementId = null;
    private NativeAd mNativeAd;

    private static final String TAG = "------Vungle S2S Native Ad ";
    /**
     * Holds the win and loss URLs for receiveBidResult; while null, no display notice is sent.
     */
    private BidResult resultBidder;

    private NativeAdContainer natGameAdContainer;

    /**
     * Bid payload from onBidResult, passed to NativeAd.load instead of a plain placement request.
     */
    private String adMarkup;

    public final static int ADPLAT_S2S_ID = 195;

    public VungleS2SNativeAdapter(RelativeLayout rootView, Context context, AdConfigParams mAdConfigParams,
                                  AdzConfig adzConfig, AdStatusListener adStatusListener) {
        super(rootView, context, mAdConfigParams, adzConfig, adStatusListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    /**
     * Keeps the result and its payload for the later load and win/loss notice, then reports the
     * bid price.
     */
    @Override
    public void onBidResult(BidResult bidResult) {

        log(" onBidResult");
        this.resultBidder = bidResult;
        adMarkup = bidResult.getPayLoad();
        notifyBidPrice(bidResult.getPrice());

    }

    NativeAdListener adListener = new NativeAdListener() {

        // Drops results that arrive after a timeout or once the activity is finishing. Otherwise
        // it stores the creative id, empty if the ad is null, before reporting success.
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {

            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoaded ");
            String creativeId = "";
            if (baseAd != null) {
                creativeId = baseAd.getCreativeId();
            }
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {

            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {

            log("onAdEnd ");
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {

            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        // Uses the same guard as onAdLoaded, so a late failure after a timeout isn't reported.
        @Override
        public void onAdFailedToLoad(@NonNull final BaseAd baseAd, @NonNull VungleError vungleError) {

            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
        }

        // Unlike load results, play failures are reported without checking timeout or activity
        // state.
        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {

            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
        }
    };

    /**
     * Builds title, optional body, call-to-action and media views from the loaded ad; the body
     * view stays null when there is no body text. After a successful render, the layout, media
     * view and the container's click view are registered for interaction. A render failure becomes
     * a show error, and closing clears the views before reporting the close.
     */
    private void renderNatGameAdView(NativeAdContainer.AdShowParams adShowParams) {

        if (mNativeAd != null && ctx != null && !((Activity) ctx).isFinishing()) {
            FrameLayout nativeAdLayout = new FrameLayout(ctx);
            MediaView imageView = new MediaView(ctx);
            TextView titleView = new TextView(ctx);
            titleView.setText(mNativeAd.getAdTitle());
            TextView descView = null;
            if (!TextUtils.isEmpty(mNativeAd.getAdBodyText())) {
                descView = new TextView(ctx);
                descView.setText(mNativeAd.getAdBodyText());
            }
            TextView actionView = new TextView(ctx);
            actionView.setText(mNativeAd.getAdCallToActionText());
            NativeAdContainer.NativeAdContainerBuilder nativeAdContainerBuilder = new NativeAdContainer.NativeAdContainerBuilder().setNativeAdLayout(nativeAdLayout)
                    .setImageView(imageView)
                    .setCloseButtonLocation(9)
                    .setTitleView(titleView)
                    .setDescView(descView)
                    .setActionView(actionView);

            natGameAdContainer = nativeAdContainerBuilder.build();
            natGameAdContainer.render((Activity) ctx, adShowParams, new NativeAdContainer.NativeAdRenderListener() {
                @Override
                public void onRenderSuccess(NativeAdContainer.NativeAdContainerBuilder nativeAdContainerBuilder) {

                    mNativeAd.registerViewForInteraction(nativeAdLayout, imageView, null, nativeAdContainerBuilder.getClickView());
                }

                @Override
                public void onRenderFailure() {

                    log(" onRenderFailure ");
                    notifyShowAdError(-999, " onRenderFailure ");
                }

                @Override
                public void close() {
                    onFinishClearCache();
                    notifyCloseAd();
                }
            }, rootView);
        }
    }

    /**
     * Destroys the container and unregisters the ad's views on the UI thread. Nothing is cleared
     * if the activity is already finishing.
     */
    @Override
    public void onFinishClearCache() {

        log("onFinishClearCache");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (natGameAdContainer != null) {
                        natGameAdContainer.destory();
                    }
                    if (mNativeAd != null) {
                        mNativeAd.unregisterView();
                    }
                }
            });
        }

    }

    /**
     * Expects adIdVals as "appId,placementId"; "app1,place1" yields a request for app app1 and
     * placement place1. Returns null when there are fewer than two ids or the activity is gone. If
     * the Vungle SDK isn't initialized yet, this call only starts init with the app id and builds
     * no request.
     */
    @Override
    protected BidRequest preLoadBid() {

        String idVals = adPlatConfig.adIdVals;
        log(" preLoadBid:" + idVals);
        String[] ids = idVals.split(",");
        if (ids.length < 2) {
            return null;
        }
        placementId = ids[1];
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, ids[0], null);
            log(" vungle s2s not init");
            return null;
        }
        // The token is taken from the application context rather than the activity.
        String token = VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext());
        BidRequest bidRequest = new BidRequest().setAppId(ids[0]).setPlacementId(placementId).
                setPlatId(CommonStringUtil.formatId(7)).setAdzTag(CommonStringUtil.formatId(adPlatConfig.platId))
                .setInstl(0).setToken(token).setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
        return bidRequest;
    }

    /**
     * After the base handling, sends the win or loss notice with the stored nurl and lurl, the
     * second price and the winning platform.
     */
    @Override
    public void receiveBidResult(boolean isWinBidding, double secondPrice, String lossWinPlatform,
                                 Map<String, Object> winbiddingExt) {
        super.receiveBidResult(isWinBidding, secondPrice, lossWinPlatform, winbiddingExt);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWinBidding, resultBidder.getNurl(), resultBidder.getLurl(), secondPrice, lossWinPlatform);
    }

    /**
     * Returns true once the load is queued on the UI thread; the outcome arrives later through
     * adListener. A finishing activity gives false.
     */
    @Override
    public boolean startRequestAd() {

        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each request creates a new NativeAd for placementId and loads it from the stored
                // bid payload.
                mNativeAd = new NativeAd(ctx, placementId);
                mNativeAd.setAdListener(adListener);
                mNativeAd.load(adMarkup);
            }
        });
        return true;
    }


    /**
     * Renders on the UI thread only while the activity is alive; renderNatGameAdView also requires
     * a loaded ad.
     */
    @Override
    public void startShowAd(NativeAdContainer.AdShowParams adShowParams) {

        log(" startShowAd natGameAdLimitSize " + adShowParams);

        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderNatGameAdView(adShowParams);
                }
            });

        }

    }
}
