/*
 * Adapts a Mintegral interstitial video, loaded from a server-side bid, to the AdapterBase2 flow.
 * preLoadBid reads app and unit ids from the config and builds a BidRequest with the SDK buyer
 * uid. onBidResult stores the payload and price, and receiveBidResult forwards win or loss with
 * the stored notice URLs. startRequestAd creates the handler on the UI thread and loads it from
 * the payload; startShowAd shows it, and the listener reports load, show, click and close events.
 * canReportVideoComplete decides whether closing the ad also counts as a completed, rewarded view.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import bid.BidRequest;
import bid.BidResult;
import ad.callback.VideoAdListener;
import com.common.common.utils.CommonStringUtil;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import config.AdPlatConfig;
import config.AdzConfig;

import java.util.Map;

public class MintegralS2sInterstitialVideo extends AdapterBase2{
	public static final int ADPLAT_S2S_ID = 240;

	private String mAppid;
	private String mUnitid;

	private MBBidInterstitialVideoHandler mbBidInterstitialVideoHandler;
	private BidResult resultBidder;
	private String mPayload;
	/**
	 * Written on the UI thread in startShowAd and in SDK callbacks; true only from onAdShow until
	 * the next show attempt or a show failure.
	 */
	private volatile boolean canReportVideoComplete = false;

	public MintegralS2sInterstitialVideo(Context ctx, AdPlatConfig adPlatConfig, AdzConfig adzConfig, VideoAdListener listener) {
		super(ctx, adPlatConfig, adzConfig, listener);
	}

	private void log(String msg){
		String logPre = adPlatConfig.platId+"------Mintegral S2S Inters To Video ";
		LogUtil.LogDByDebug(logPre + msg);
	}
	@Override
	public boolean isLoaded() {
		// Ready only when a handler exists and the SDK reports its bid ad ready to show.
		return mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady();
	}

	@Override
	public void onBidResult(BidResult bidResult) {
		log(" onBidResult");
		resultBidder = bidResult;
		mPayload = resultBidder.getPayLoad();
		notifyBidPrice(resultBidder.getPrice());
		log(" onBidResult mPayload "+mPayload);
	}
	
	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		if(mbBidInterstitialVideoHandler != null){
			// Dropping the reference makes isLoaded false until startRequestAd builds a new
			// handler.
			mbBidInterstitialVideoHandler = null;
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	protected BidRequest preLoadBid() {
		log(" preLoadBid");
        // Needs at least three comma-separated entries: the first is the app id, the third the
        // unit id, and the second is unused here; "a,b,c" gives app "a" and unit "c".
        String ids[] = adPlatConfig.adIdVals.split(",");
		if (ids.length < 3) {
            return null;
        }
        mAppid = ids[0];
        mUnitid = ids[2];
        if (TextUtils.isEmpty(mUnitid)) {
			return null;
		}
		// ctx must be an Activity that is not finishing, since later steps cast it and run on its
		// UI thread.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return null;
		}
		// When the SDK is not initialised, initialisation is started with the full id string and
		// this round yields no bid.
		if (!MintegralSdkManager.getInstance().isInit()) {
			MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals,
					null);
			return null;
		}
		String token = BidManager.getBuyerUid(ctx);
		log(" preLoadBid buyerid "+token);
		// The platform id is fixed at 15, while the configured platId is sent as the adz tag.
		BidRequest bidRequest = new BidRequest()
				.setAppId(mAppid)
				.setPlacementId(mUnitid)
				.setPlatId(CommonStringUtil.intToString(15))
				.setAdzTag(CommonStringUtil.intToString(adPlatConfig.platId))
				.setInstl(1)
				.setToken(token)
				.setSdkVer("MAL_17.1.61")
				.setzKey(adzConfig.adzCode)
				.setAdzType(adzConfig.adzType);
		
		// The floor mode is on unless the custom param is exactly "0"; the floor is the configured
		// price in USD.
		boolean isReturnFloorPrice = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"),"0");
		if (isReturnFloorPrice) {
			bidRequest.setS2s_return_floor_price(isReturnFloorPrice);
        	bidRequest.setBidFloor(getConfigAdPrice());
        	bidRequest.setBidFloorCur("USD");
        }
		return bidRequest;
	}
	@Override
	public void receiveBidResult(boolean isWin, double winnerPrice,
			String lossReason, Map<String, Object> extMap) {
		super.receiveBidResult(isWin, winnerPrice, lossReason, extMap);
		// The base class is told first; without a stored bid result there are no notice URLs to
		// send.
		if (resultBidder == null) {
			return;
		}
		notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), winnerPrice, lossReason);
	}
	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}

	@Override
	public boolean startRequestAd() {
		log(" 广告开始");
		// Returns false when there is no live activity; otherwise it returns true at once, and the
		// load result comes through the listener.
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			((Activity) ctx).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mbBidInterstitialVideoHandler = new MBBidInterstitialVideoHandler(ctx, "", mUnitid);
					mbBidInterstitialVideoHandler.setInterstitialVideoListener(interstitialListener);
					// With an empty payload the handler is created but no load is started.
					if (!TextUtils.isEmpty(mPayload)  && mbBidInterstitialVideoHandler != null) {
						mbBidInterstitialVideoHandler.loadFromBid(mPayload);
					}
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public void startShowAd() {
		log(" startShowAd");
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			((Activity) ctx).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Reset before each show, so a close from a show that never reached onAdShow
					// grants no reward.
					canReportVideoComplete = false;
					if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
						mbBidInterstitialVideoHandler.showFromBid();
					}

				}
			});
		}

	}

	private NewInterstitialListener interstitialListener = new NewInterstitialListener() {
		@Override
		public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
			log("onResourceLoadSuccess 请求成功"+mBridgeIds);
			// A load success is only trusted when isBidReady confirms it; otherwise it is reported
			// as a failure with code -999.
			if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
				String creativeId = mbBidInterstitialVideoHandler.getRequestId();
				log("creativeId:" + creativeId);
				// The SDK request id is recorded as the creative id.
				setCreativeId(creativeId);
				notifyRequestAdSuccess();
			}else{
				notifyRequestAdFail(-999, "虽然返回成功，实际失败");
			}

		}

		@Override
		public void onResourceLoadFail(MBridgeIds mBridgeIds, String msg) {
			log("id: " + mBridgeIds + "onResourceLoadFail 请求失败 errorCode :"+msg);
			notifyRequestAdFail(-999, msg);
		}

		@Override
		public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
			log("onLoadCampaignSuccess:" + mBridgeIds);
		}

		@Override
		public void onVideoComplete(MBridgeIds mBridgeIds) {
			log(" onVideoComplete"+mBridgeIds);
		}

		@Override
		public void onAdShow(MBridgeIds mBridgeIds) {
			log("id: " + mBridgeIds + " onAdShow 展示广告");
			canReportVideoComplete = true;
			notifyVideoStarted();
		}

		@Override
		public void onEndcardShow(MBridgeIds mBridgeIds) {
			log(" ==onEndcardShow=="+mBridgeIds);
		}

		@Override
		public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
			log(" onAdClose 广播广告 "+mBridgeIds);
			// Completion and reward are reported only if onAdShow ran since the last show attempt,
			// while the close itself is always reported.
			if (canReportVideoComplete) {
				notifyVideoCompleted();
				notifyVideoRewarded("");
			}
			notifyCloseVideoAd();
		}

		@Override
		public void onAdCloseWithNIReward(MBridgeIds mBridgeIds,
				RewardInfo rewardInfo) {
			log(" ==onAdCloseWithNIReward==  MBridgeIds :"+mBridgeIds);
		}

		@Override
		public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
			log("id: " + mBridgeIds + " onShowFail 展示失败" + errorMsg);
			// Clearing the flag stops a later close from granting a reward for the failed show.
			canReportVideoComplete = false;
			notifyShowAdError(-999, errorMsg);
		}

		@Override
		public void onAdClicked(MBridgeIds mBridgeIds) {
			log(" onAdClicked 点击广告"+mBridgeIds);
			notifyClickAd();
		}
	};
}
