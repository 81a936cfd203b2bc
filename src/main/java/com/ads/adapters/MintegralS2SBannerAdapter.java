/*
 * Runs a server-to-server bid for a Mintegral banner and shows the winning creative in the host
 * container. preLoadBid parses the comma-separated id string, stores the app and unit ids, and
 * builds a BidRequest once the SDK is initialised. onBidResult keeps the returned bid and its
 * payload and reports the price. startRequestAd then creates the banner view on the UI thread and
 * loads it from that payload, and startShowAd puts the view into rootView. Win or loss is reported
 * later through receiveBidResult, using the URLs of the stored bid.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bidding.BidRequest;
import bidding.BidResult;
import ad.callback.ExploreAdListener;
import config.AdConfig2;
import config.AdzConfig;

import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonStringUtil;
import com.common.common.utils.DensityUtils;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

public class MintegralS2SBannerAdapter extends BannerAdapterBase {

    public static final int ADPLAT_S2S_ID = 789;
    /**
     * Created anew on each startRequestAd call; paused, resumed and released by the lifecycle
     * methods below, and added to rootView by startShowAd.
     */
    private MBBannerView mMBBannerView;

    /**
     * Bid payload from onBidResult; startRequestAd loads the banner only when it is non-empty.
     */
    private String mPayload;
    /**
     * Set by preLoadBid from the third id entry and read by the banner init in startRequestAd, so
     * preLoadBid must have run before a request.
     */
    private String mUnitid;
    private String mAppid;
    private BidResult resultBidder;


    @Override
    public void receiveBidResult(boolean isWinBid, double newCPM, String lossReason, Map<String, Object> extra) {
        super.receiveBidResult(isWinBid, newCPM, lossReason, extra);
        // Nothing is notified when no bid result was ever received, since the win and loss URLs
        // come from it.
        if (resultBidder == null) {
            return;
        }
        String lurl = resultBidder.getLurl();
        String nurl = resultBidder.getNurl();
        notifyDisplayWinner(isWinBid, nurl, lurl, newCPM, lossReason);
    }

    public MintegralS2SBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 adConfig, AdzConfig adzConfig,
                                     ExploreAdListener adListener) {
        super(viewGroup, context, adConfig, adzConfig, adListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Banner " + msg);
    }

    @Override
    public void onBidResult(BidResult bidder) {
        log(" onBidResult");
        // The result is kept so that receiveBidResult can later read its win and loss URLs.
        resultBidder = bidder;
        mPayload = bidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMBBannerView != null) {
            mMBBannerView.release();
        }
    }

    @Override
    public void onPause() {
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onResume() {

        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String adIdVals = adPlatConfig.adIdVals;
        // adIdVals must hold at least three comma-separated entries; for example "a,b,c" gives app
        // id a and unit id c, and the middle entry is not used here.
        String[] splits = adIdVals.split(",");
        if (splits.length < 3) {
            return null;
        }
        mAppid = splits[0];
        mUnitid = splits[2];
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        boolean isInit = MintegralSdkManager.getInstance().isInit();
        //init the sdk
        if (!isInit) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            // Starting init yields no request on this call; a bid request is built only on a later
            // call, once the SDK reports that it is initialised.
            return null;
        }

        // The buyer uid from the Mintegral bidding SDK is sent as the request token.
        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerid);

        BidRequest bidRequest = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(CommonStringUtil.valueOf(15))
                .setAdzTag(CommonStringUtil.valueOf(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerid)
                .setSdkVer("MAL_17.1.61")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        return bidRequest;

    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdVals = adPlatConfig.adIdVals;
        String[] splits = adIdVals.split(",");
        if (splits.length < 3) {
            return false;
        }
        String appid = splits[0];
        String placementId = splits[1];
        String unitid = splits[2];
        log(" unitid: " + unitid);
        // Missing ids, or a missing or finishing activity, return false without creating a view;
        // the cast assumes ctx is an Activity.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Orientation is judged by comparing the screen's width and height: wider than
                // tall picks the fixed 320x50 size, otherwise the banner spans the full screen
                // width at 56 dp high.
                int screenWidth = DensityUtils.getScreenWidth(UserAppHelper.getApplication());
                int screenHeight = DensityUtils.getScreenHeight(UserAppHelper.getApplication());
                mMBBannerView = new MBBannerView(ctx);
                if (screenWidth > screenHeight) { // 横屏
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", mUnitid);
                } else { // 竖屏
                    mMBBannerView.init(new BannerSize(5, DensityUtils.getScreenWidth(ctx), DensityUtils.dip2px(ctx, 56)), "", mUnitid);
                }
                mMBBannerView.setAllowShowCloseBtn(false);
                mMBBannerView.setRefreshTime(0);
                // SDK callbacks for load result, impression, click and close are forwarded to the
                // base class; full-screen and leave-app events are only logged.
                mMBBannerView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void closeFullScreen(MBridgeIds mBridgeIds) {
                        log("banner closeFullScreen");
                    }

                    @Override
                    public void onClick(MBridgeIds mBridgeIds) {
                        log("banner Clicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onCloseBanner(MBridgeIds mBridgeIds) {
                        log(" onCloseBanner");
                        notifyCloseAd();
                    }

                    @Override
                    public void onLeaveApp(MBridgeIds mBridgeIds) {
                        log("banner onLeaveApp");
                    }

                    @Override
                    public void onLoadFailed(MBridgeIds mBridgeIds, String errorMsg) {
                        log("onLoadFailed: " + errorMsg);
                        // The SDK supplies only a message, so a fixed code is passed along with
                        // it.
                        notifyRequestAdFail(-999, errorMsg);
                    }

                    @Override
                    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                        log("onLoadSuccessed");
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onLogImpression(MBridgeIds mBridgeIds) {
                        log("onLogImpression");
                        notifyShowAd();
                    }

                    @Override
                    public void showFullScreen(MBridgeIds mBridgeIds) {
                        log("banner showFullScreen");
                    }
                });
                if (mMBBannerView != null) {
                    // Without a payload no load is started here, and no load callback follows.
                    if (!TextUtils.isEmpty(mPayload)) {
                        mMBBannerView.loadFromBid(mPayload);
                    }
                }
            }
        });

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
                if (rootView != null) {
                    // Earlier child views are removed so that only this banner sits in the
                    // container; the size mirrors the orientation choice in startRequestAd, with
                    // dp converted to pixels.
                    rootView.removeAllViews();
                    RelativeLayout.LayoutParams params;
                    if (DensityUtils.getScreenWidth(UserAppHelper.getApplication()) > DensityUtils.getScreenHeight(UserAppHelper.getApplication())) {
                        params = new RelativeLayout.LayoutParams(DensityUtils.dip2px(UserAppHelper.getApplication(), 320), DensityUtils.dip2px(UserAppHelper.getApplication(), 50));
                    } else {
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(UserApp.curApp(), 56));
                    }
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    if (mMBBannerView != null) {
                        // The view's request id is recorded as the creative id before the view is
                        // attached.
                        String creativeId = mMBBannerView.getRequestId();
                        log("creativeId:" + creativeId);
                        setCreativeId(creativeId);
                        mMBBannerView.setLayoutParams(params);
                        rootView.addView(mMBBannerView);
                    }
                }
            }
        });
    }
}
