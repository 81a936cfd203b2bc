/*
 * Adapts a Facebook Audience Network rewarded video, bought through a server-side bid, to the
 * AdapterBase2 flow. preLoadBid builds a BidRequest from the configured placement id and the SDK
 * bidder token. onBidResult stores the returned payload and reports the price, then startRequestAd
 * loads the ad with that payload and startShowAd shows it once loaded. mPid and bidPayLoad are
 * shared between these steps, so preLoadBid and onBidResult must run before startRequestAd. The
 * listener maps SDK events onto the base class notify methods.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import bid.BidRequest;
import bid.BidResult;
import ad.callback.VideoAdListener;
import com.common.common.utils.CommonStringUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.jh.utils.LogUtil;
import config.AdPlatConfig;
import config.AdzConfig;

public class FacebookBksRewardVideo extends AdapterBase2 {
	private RewardedVideoAd mFacebookRewardedVideoAd;
	private String mPid;
	private BidResult resultBidder;
	/**
	 * Stays empty until onBidResult runs; startRequestAd passes it unchanged to withBid.
	 */
	private String bidPayLoad = "";
	public static final int ADPLAT_BKS_ID = 737;
	
	public FacebookBksRewardVideo(Context ctx, AdPlatConfig adPlatConfig, AdzConfig adzConfig, VideoAdListener listener) {
		super(ctx, adPlatConfig, adzConfig, listener);
	}
	
	private void log(String msg){
		String logPre = adPlatConfig.platId + "------Facebook BKS Video ";
		LogUtil.LogDByDebug(logPre + msg);
	}
	
	@Override
	public boolean isLoaded() {
		// Counts as ready only when the SDK reports a loaded ad that has not been invalidated, so
		// an invalidated ad reads as not loaded.
		return mFacebookRewardedVideoAd!=null && mFacebookRewardedVideoAd.isAdLoaded() && !mFacebookRewardedVideoAd.isAdInvalidated();
	}

	@Override
	public void onBidResult(BidResult bidResult) {
		log(" onBidResult");
		resultBidder = bidResult;
		// The payload is kept for the later load, while the price goes to the base class for the
		// auction.
		bidPayLoad = resultBidder.getPayLoad();
		notifyBidPrice(resultBidder.getPrice());
	}
	
	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		if (mFacebookRewardedVideoAd != null) {
			mFacebookRewardedVideoAd.destroy();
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
		if (ctx == null) {
			return null;
		}
        // adIdVals is comma-separated and must have at least two entries, though only the first is
        // used here; for example "123_456,x" gives mPid "123_456".
        String ids[] = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return null;
        }
	
        // When the SDK is not initialised, initialisation is started and this round yields no bid
        // request.
        if (!FacebookSdkManager.getInstance().isInit()) {
        	log( " sdk no Init");
        	FacebookSdkManager.getInstance().initSDK(ctx, "", null);
			return null;
		}
		
        mPid = ids[0];
        // The app id is the placement id's text before the first underscore; "123_456" gives
        // "123".
        String appId = mPid.split("_")[0];
        String token = FacebookSdkManager.getInstance().getFaceBookToken(ctx);
        // Without a bidder token no request is built, so this adapter makes no bid.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        String bidder = "facebook_" + adPlatConfig.platId;
        
        BidRequest bidRequest = new BidRequest()
				.setBidName(bidder)
				.setPlatId(CommonStringUtil.intToString(adPlatConfig.platId))
				.setAppId(appId)
				.setPlacementId(mPid)
				.setToken(token)
				.setInstl(0)
				.setAdzType(adzConfig.adzType)
				.setImpressionId("FB Ad Impression");
        
        // The floor-price mode is on unless the custom param is exactly "0", so a missing param
        // also turns it on.
        boolean isReturnFloorPrice = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"),"0");
        if (isReturnFloorPrice) {
        	//使用BKS返回出价上限模式
        	bidRequest.setBks_return_floor_price(isReturnFloorPrice);
        	//广告位底价设置成配置的初始底价
        	bidRequest.setBidFloor(getConfigAdPrice());
        	bidRequest.setWfName("Facebook_"+adPlatConfig.platId);
        }
        
        return bidRequest;
	}

	@Override
	public void requestTimeOut() {
		log("requestTimeOut");
		finish();
	}

	@Override
	public boolean startRequestAd() {
		log("startRequestAd");
        // A new ad object is created on each request and tied to the stored bid payload through
        // the load config.
        mFacebookRewardedVideoAd = new RewardedVideoAd(ctx, mPid);
        log(" bidPayLoad:" +bidPayLoad);
        RewardedVideoAd.RewardedVideoLoadAdConfig rewardedVideoLoadAdConfig =
                mFacebookRewardedVideoAd
                        .buildLoadAdConfig()
                        .withAdListener(listener)
                        .withBid(bidPayLoad)
                        .build();
        // load the ad
        if(null != mFacebookRewardedVideoAd){
			mFacebookRewardedVideoAd.loadAd(rewardedVideoLoadAdConfig);		
		}
		// Always returns true; the load outcome arrives later through the listener's onError or
		// onAdLoaded.
		return true;
	}

	@Override
	public void startShowAd() {
		log(" startShowAd");
		// ctx is cast to Activity, so it must be one; showing runs on its UI thread and is skipped
		// while the activity is finishing.
		if (ctx != null && !((Activity)ctx).isFinishing()) {
			((Activity) ctx).runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (mFacebookRewardedVideoAd != null && mFacebookRewardedVideoAd.isAdLoaded()) {
						mFacebookRewardedVideoAd.show();
						notifyVideoStarted();  // call after show
					}
				}
			});
		}

	}
 
	/**
	 * Routes SDK callbacks into the base class: load errors and successes, clicks, delayed close,
	 * and completion with reward.
	 */
	private RewardedVideoAdListener listener = new RewardedVideoAdListener() {

        @Override
        public void onError(Ad ad, AdError error) {
        	log("onError:" + error.getErrorMessage());
			notifyRequestAdFail(error.getErrorCode(), error.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
        	log("onAdLoaded");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdClicked(Ad ad) {
        	log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        	log("onLoggingImpression");
        }

        @Override
        public void onRewardedVideoClosed() {
        	log("onRewardedVideoClosed");
            // Report the close one second later on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            notifyCloseVideoAd();
                        }
                    },
                    1000);
        }

        @Override
        public void onRewardedVideoCompleted() {
        	log("onRewardedVideoCompleted");
        	// Completion is treated as an earned reward, reported with an empty reward string.
        	notifyVideoCompleted();
			notifyVideoRewarded("");
        }
    };
}
