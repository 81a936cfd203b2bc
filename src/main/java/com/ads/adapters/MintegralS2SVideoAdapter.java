/*
 * Runs a Mintegral rewarded video won through a server-side bid. preLoadBid turns the
 * comma-separated ids into a BidRequest carrying the SDK buyer token. onBidResult then keeps the
 * returned payload and reports its price, and receiveBidResult forwards the win or loss with the
 * result's notice URLs. startRequestAd depends on the unit id and payload from those earlier
 * steps: on the UI thread it creates the bid handler and loads from the payload.
 * rewardVideoListener reports load, show, click, completion and close to the base class, and
 * startShowAd plays the video once the handler reports the bid ready.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.CommonStringUtil;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import ad.callback.VideoAdListener;
import config.AdBidConfig;
import config.AdPlatConfig;

public class MintegralS2SVideoAdapter extends AdapterBase2 {
    public static final int ADPLAT_S2S_ID = 789;
    /**
     * Created in startRequestAd and dropped in onFinishClearCache; isLoaded and startShowAd treat
     * null as nothing loaded.
     */
    private MBBidRewardVideoHandler mMTGRewardVideoHandler;
    /**
     * Set by preLoadBid; startRequestAd reads it, so preLoadBid must have run first.
     */
    private String mUnitid;
    /**
     * mPayload comes from the bid result and is what the handler loads from.
     */
    private String mPayload, mAppid;
    /**
     * Kept so receiveBidResult can pass the win and loss URLs; null until a bid result arrives.
     */
    private BidResult resultBidder;

    public MintegralS2SVideoAdapter(Context context, AdPlatConfig adPlatConfig, AdBidConfig adBidConfig, VideoAdListener adsVideoListener) {
        super(context, adPlatConfig, adBidConfig, adsVideoListener);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMTGRewardVideoHandler != null) {
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }

    }

    @Override
    public boolean isLoaded() {
        boolean result = false;
        // Loaded means the handler both exists and reports its bid ready, so this turns false
        // again after onFinishClearCache.
        if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean startRequestAd() {

        log("广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                /**
                 * Create new RewardVideo object and set callback.
                 */
                mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx, "", mUnitid);
                mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                // With no payload the handler is still created and its listener set, but no load
                // starts, even though startRequestAd returns true.
                if (!TextUtils.isEmpty(mPayload) && mMTGRewardVideoHandler != null) {
                    mMTGRewardVideoHandler.loadFromBid(mPayload);
                }
            }
        });
        return true;
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // Same layout as the banner config, appId then unstated second entry then unitId; fewer
        // than three non-trailing parts yields no request.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return null;
        }

        mAppid = ids[0];
        mUnitid = ids[2];

        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // While the SDK is uninitialised this only starts initialisation and returns no request
        // for this round.
        if(!MintegralSdkManager.getInstance().isInit()){
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals,null);
            return null;
        }

        // The buyer uid from the SDK's BidManager is sent as the bid token.
        String buyerId = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerId);

        BidRequest request = new BidRequest();
        request.setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(CommonStringUtil.intToString(15))
                .setAdzTag(CommonStringUtil.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerId)
                .setSdkVer("MAL_17.1.61")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        // A missing key becomes "", and only the exact value "0" turns the floor off. Absent or
        // "1" sends the floor from getConfigAdPrice in USD; "0" sends neither floor field.
        String s2s_return_floor_price = adzConfig.customParams.get("s2s_return_floor_price") == null ? "" : adzConfig.customParams.get("s2s_return_floor_price");
        boolean s2sReturnFloorPrice = !TextUtils.equals(s2s_return_floor_price, "0");

        if (s2sReturnFloorPrice) {
            request.setS2s_return_floor_price(s2sReturnFloorPrice);

            request.setBidFloor(getConfigAdPrice());
            request.setBidFloorCur("USD");
        }

        return request;
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        // The payload is stored before the price is reported, so it is in place by the time a
        // request follows.
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void receiveBidResult(boolean isWinner, double price, String lossReason, Map<String, Object> dicExt) {
        super.receiveBidResult(isWinner, price, lossReason, dicExt);

        // Without a bid result there are no URLs to report, so only the base class handling runs.
        if (this.resultBidder == null) {
            return;
        }

        String nUrl = resultBidder.getNurl();
        String lUrl = resultBidder.getLurl();

        notifyDisplayWinner(isWinner, nUrl, lUrl, price, lossReason);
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
                // Playback starts only when the SDK says the bid is ready; otherwise the call does
                // nothing.
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                    mMTGRewardVideoHandler.showFromBid();
                }
            }
        });
    }

    RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        @Override
       public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess");
        }

        @Override
       public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // The SDK can report success while the bid is not ready; that case is reported as a
            // failure so a new request can be made.
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                String creative =   mMTGRewardVideoHandler.getRequestId();
                String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creative);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);

                setCreativeId(creative);
                notifyRequestAdSuccess();
            }else{
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
       public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
       public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
       public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }

        @Override
       public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail");
            // A show failure is followed by a close notification so the caller sees the video end
            // either way.
            notifyShowAdError(-999, errorMsg);
            notifyCloseVideoAd();
        }

        @Override
       public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
       public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete");
            // The reward is granted on completion with an empty string, not from the RewardInfo
            // passed to onAdClose.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
       public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");
        }


    };

    private void log(String msg) {
        // Tag prefix includes this instance's platId.
        String tag = adPlatConfig.platId + "------Mintegral S2S Video ";
        LogUtil.LogDByDebug(tag + msg);
    }

}
