/*
 * Connects a Mintegral banner unit to the banner base as a client-side bidder. The bid phase reads
 * the unit ID, starts a BidManager request, stores the returned response and reports its price.
 * receiveBidResult later sends the win or loss notice for that stored response. The request phase
 * builds the banner view on the UI thread and loads it from the stored bid token, and startShowAd
 * attaches that same view. unitId, responsed and mMBBannerView carry state from bid to load to
 * show, so the bid must run before the request for a load to happen.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.common.common.UserAppHelper;
import com.common.common.utils.DensityUtils;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

import bid.BidRequest;
import ad.callback.ExploreAdListener;

public class MintegralC2SBannerAdapter extends BannerAdapterBase {
    public final static int ADPLAT_C2S_ID=326;

    /**
     * Last usable bid response; null when no bid was made, the bid failed, or it lacked a token or
     * price, which also turns off win/loss notices.
     */
    private BidResponsed responsed;
    /**
     * Unit ID from the third config value, set by preLoadBid and read when the banner view is
     * initialized.
     */
    String unitId;
    private MBBannerView mMBBannerView;

    public MintegralC2SBannerAdapter(ViewGroup adParentView, Context ctx, config.AdConfig2 adPlatConfig, config.AdzConfig adzConfig,
                                     ExploreAdListener adsListener) {
        super(adParentView, ctx, adPlatConfig, adzConfig, adsListener);
    }

    private void log(String log) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral C2S Banner " + log);
    }

    /**
     * Pause and resume are forwarded only once a banner view exists.
     */
    @Override
    public void onPause() {
        if(mMBBannerView != null){
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onResume() {
        if(mMBBannerView != null){
            mMBBannerView.onResume();
        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Release runs on the UI thread and is skipped entirely if the activity is already
        // finishing.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mMBBannerView != null){
                    mMBBannerView.release();
                }
            }
        });
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] adKeys = adPlatConfig.adIdVals.split(",");
        // The config needs at least three comma values (appId, placementId, unitId); fewer means
        // no bid this round.
        if (adKeys.length < 3) {
            return null;
        }

        unitId = adKeys[2];

        if (TextUtils.isEmpty(unitId)) {
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // If the SDK is not yet initialized, this call only starts initialization and returns
        // null, so no bid is placed until a later preLoadBid finds it ready.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
        } else {
            // The bid asks for a banner as wide as the screen and 56dp tall, the same size the
            // portrait load uses.
            final BidManager bidManager = new BidManager(new BannerBidRequestParams("",unitId, DensityUtils.getScreenWidth(ctx), DensityUtils.dp2px(ctx,56.0F)));
            bidManager.setBidListener(new BidListennning() {
                @Override
                public void onFailed(String msg){
                    //竞价失败回调
                    log("onFailed msg " + msg);
                    responsed = null;
                    // Failure is reported as a price of 0 and clears any older response.
                    notifyBidPrice(0);
                }

                @Override
                public void onSuccessed(BidResponsed bidResponsed) {
                    //竞价成功回调
                    log("onSuccessed bidResponsed " + bidResponsed);
                    if (bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken()) || TextUtils.isEmpty(bidResponsed.getPrice())) {
                        responsed = null;
                        notifyBidPrice(0);
                        return;
                    }
                    // The response price is divided by 1000 before reporting, e.g. "1500" gives
                    // 1.5.
                    double price = Double.parseDouble(bidResponsed.getPrice())/1000;
                    responsed = bidResponsed;
                    notifyBidPrice(price);
                }
            });
            bidManager.bid();
            // The returned BidRequest only marks that a bid was started; the price itself arrives
            // asynchronously through the listener.
            return new BidRequest();
        }
        return null;

    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double win, String adNetworkId, Map<String, Object> extParams) {
        // The base handles the result first; notices go to Mintegral only when a stored response
        // exists.
        super.receiveBidResult(isWinBid, win, adNetworkId, extParams);
        if (responsed == null) {
            return;
        }
        if(isWinBid){
            responsed.sendWinNotice(ctx);
        }else {
            // A loss is always reported with the not-highest-price reason, whatever the winning
            // price.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] adKeys = adPlatConfig.adIdVals.split(",");
        // Same three-value format as the bid; the app ID and unit ID must be non-empty, while the
        // placement ID is not checked.
        if (adKeys.length < 3)
            return false;

        String appId = adKeys[0];
        String placementId = adKeys[1];
        String adUnitId = adKeys[2];
        log(" unitid: " + adUnitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(adUnitId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Orientation is judged from the application's screen size: wider than tall gets a
                // fixed 320x50 size, otherwise a full-width 56dp banner.
                int screenWidth = DensityUtils.getScreenWidth(UserAppHelper.getApplication());
                int screenHeight = DensityUtils.getScreenHeight(UserAppHelper.getApplication());
                mMBBannerView = new MBBannerView(ctx);
                if (screenWidth > screenHeight){
                    mMBBannerView.init(new BannerSize(4 ,320,50), "", unitId);
                }else {
                    mMBBannerView.init(new BannerSize(5,DensityUtils.getScreenWidth(ctx),DensityUtils.dp2px(ctx,56.0F)), "", unitId);
                }
                mMBBannerView.setAllowShowCloseBtn(false);
                mMBBannerView.setRefreshTime(0);
                mMBBannerView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                        log("onLoadSuccessed");
                        notifyRequestAdSuccess();
                        // The banner's request ID is recorded as the creative ID once a load
                        // succeeds.
                        String requestId = mMBBannerView.getRequestId();
                        log("creativeId:" + requestId);
                        setCreativeId(requestId);
                    }

                    @Override
                    public void onLogImpression(MBridgeIds mBridgeIds) {
                        log("onLogImpression");
                        // The SDK's impression log, not the attach in startShowAd, is what reports
                        // the show.
                        notifyShowAd();
                    }

                    @Override
                    public void onLoadFailed(MBridgeIds mBridgeIds, String errorMsg) {
                        log("onLoadFailed: " + errorMsg);
                        // Load failures carry no code from the SDK, so -999 is used.
                        notifyRequestAdFail(-999,errorMsg);
                    }

                    @Override
                    public void onClick(MBridgeIds mBridgeIds) {
                        log("banner Clicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onLeaveApp(MBridgeIds mBridgeIds) {
                        log("banner onLeaveApp");
                    }

                    @Override
                    public void showFullScreen(MBridgeIds mBridgeIds) {
                        log("banner showFullScreen");
                    }

                    @Override
                    public void closeFullScreen(MBridgeIds mBridgeIds) {
                        log("banner closeFullScreen");
                    }

                    @Override
                    public void onCloseBanner(MBridgeIds mBridgeIds) {
                        log( " onCloseBanner");
                        notifyCloseAd();
                    }

                });

                // Loading happens only from a stored bid token; if no response is stored, the view
                // is built but no load is started here.
                if(mMBBannerView != null && responsed != null){
                    mMBBannerView.loadFromBid(responsed.getBidToken());
                }

            }
        });
        // True once the view build is posted to the UI thread; the load result comes later through
        // the listener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMBBannerView != null) {
                   // The view built in startRequestAd is handed to the base's container via
                   // addAdView on the UI thread.
                   addAdView(mMBBannerView);
                }
            }
        });
    }

}
