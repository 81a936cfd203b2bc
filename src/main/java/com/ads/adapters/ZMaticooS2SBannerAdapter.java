/*
 * Runs a server-side bid for a ZMaticoo banner, then loads and shows the ad that won. preLoadBid
 * starts the SDK if needed and builds a BidRequest with a bidding token tied to a timestamp.
 * onBidResult keeps the bid id, and startRequestAd uses it to load a banner without auto refresh.
 * The listener caches the ready view, and startShowAd adds it to the banner slot on the UI thread.
 * Calls must follow the order preLoadBid, onBidResult, startRequestAd, startShowAd, since each
 * step needs a value the one before it sets.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.statistic.AppHelper;
import com.jh.utils.LogUtil;
import bidding.BidRequest;
import bidding.BidResult;
import com.maticoo.sdk.ad.banner.BannerAd;
import com.maticoo.sdk.ad.banner.BannerAdListener;
import com.maticoo.sdk.ad.banner.BannerAdOptions;
import com.maticoo.sdk.core.MaticooAds;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;
import config.AdConfig2;
import config.AdzConfig;
import ad.callback.ExploreAdListener;

import java.util.Map;

public class ZMaticooS2SBannerAdapter extends BannerAdapterBase {

	public final static int ADPLAT_S2S_ID = 256;// 广告平台id
	private static final String TAG = "------ZMaticoo S2S Banner ";
	private BidResult resultBidder;
	private BannerAd mBannerAd;
	private String requestId;
	/**
	 * The banner view delivered by onBannerAdReady; removed from rootView and cleared in
	 * onFinishClearCache.
	 */
	private View cacheView = null;
	/**
	 * Limits show-error reporting to one per adapter instance; nothing in this class resets it.
	 */
	private boolean isReportShowError = false;

	private String placementId;

	public ZMaticooS2SBannerAdapter(ViewGroup rootView, Context ctx, AdConfig2 adPlatConfig, AdzConfig adzConfig,
			ExploreAdListener listener) {
		super(rootView, ctx, adPlatConfig, adzConfig, listener);
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache ");
		// The cached view is removed only while a banner object exists, and both are cleared
		// together.
		if (mBannerAd != null) {
			if (rootView != null) {
				if (cacheView != null) {
					rootView.removeView(cacheView);
				}
			}
			mBannerAd.destroy();
			mBannerAd = null;
			cacheView = null;
		}
	}

	@Override
	protected BidRequest preLoadBid() {
		log(" preLoadBid:" + adPlatConfig.adIdVals);
		// adIdVals holds the app id at index 0, used for init, and the placement id at index 1.
		String[] ids = adPlatConfig.adIdVals.split(",");
		if (ids.length < 2) {
			return null;
		}

		if (!ZMaticooInitManager.getInstance().isInit()) {
			// Starts SDK init and gives up this bid; a bid is made only once isInit reports true.
			ZMaticooInitManager.getInstance().initSDK(ctx, ids[0], null);
			return null;
		}
		placementId = ids[1];

		// The same timestamp goes into the token and the request, so both carry matching values.
		long timestamp = System.currentTimeMillis();
		String token = MaticooAds.getBiddingToken(placementId, timestamp);

		BidRequest request = new BidRequest().setAppId(ids[0]).setPlacementId(placementId).setPlatId("163")
				.setAdzTag("" + adPlatConfig.platId).setToken(token).setTimestamp(timestamp).setzKey(adzConfig.adzCode)
				.setAdzType(adzConfig.adzType);
		return request;
	}

	@Override
	public void onBidResult(BidResult resultBidder) {
		log(" onBidResult");
		this.resultBidder = resultBidder;
		// The bid id becomes the request id that startRequestAd requires and that loadAd uses.
		this.requestId = resultBidder.getBidId();
		notifyBidPrice(resultBidder.getPrice());
	}

	@Override
	public void receiveBidResult(boolean isWin, double winnerPrice, String winnerPlatId, Map<String, Object> externInfo) {
		super.receiveBidResult(isWin, winnerPrice, winnerPlatId, externInfo);
		// With no stored bid there are no win or loss URLs to send, so only the base class is
		// told.
		if (resultBidder == null) {
			return;
		}
		notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), winnerPrice, winnerPlatId);
	}

	@Override
	public boolean startRequestAd() {
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}

		// Without a bid id from onBidResult the load is refused.
		if (TextUtils.isEmpty(requestId)) {
			return false;
		}
		log("startRequestAd ");
		loadBanner(placementId);
		return true;
	}

	private void loadBanner(String pid) {
		// Auto refresh is turned off, so the banner shows only the ad loaded for this bid.
		BannerAdOptions options = new BannerAdOptions.Builder(pid).setAutoRefresh(false).build();
		mBannerAd = new BannerAd(ctx, options);
		mBannerAd.setAdListener(mBannerAdListener);
		mBannerAd.loadAd(requestId);
	}

	private BannerAdListener mBannerAdListener = new BannerAdListener() {

		@Override
		public void onBannerAdClicked(MaticooIds maticooIds) {
			log("onBannerAdClicked ");
			notifyClickAd();
		}

		@Override
		public void onBannerAdClosed(MaticooIds maticooIds) {
		}

		@Override
		public void onBannerAdFailed(MaticooIds maticooIds, ComponentError maticooAdError) {
			String errMsg = "";
			if (maticooAdError != null) {
				errMsg = "errcode: " + maticooAdError.getErrorCode() + " errMsg: "
						+ maticooAdError.getMessage();
			}
			log("onBannerAdFailed " + errMsg);
			// A failure without an error object is reported with code -999 and an empty message.
			if (maticooAdError == null) {
				notifyRequestAdFail(-999, "");
				return;
			}
			notifyRequestAdFail(maticooAdError.getErrorCode(), maticooAdError.getMessage());
		}

		@Override
		public void onBannerAdReady(MaticooIds maticooIds, View view) {
			// Success is reported only when a view came with the callback, because startShowAd
			// needs that cached view to show anything.
			if ((view) != null) {
				cacheView = view;
				log("onBannerAdReady ");
				notifyRequestAdSuccess();
			} else {
				log("onBannerAdFailed ");
				notifyRequestAdFail(-999, "view is null");
			}

		}

		@Override
		public void onBannerAdShow(MaticooIds maticooIds) {
			log("onBannerAdShow ");
			notifyShowAd();
		}

		@Override
		public void onBannerAdShowFailed(MaticooIds maticooIds, ComponentError maticooAdError) {
			log("onBannerAdShowFailed ");
			if (isReportShowError) {
				return;
			}

			isReportShowError = true;
			notifyShowAdError(maticooAdError != null ? maticooAdError.getErrorCode() : -999,
					maticooAdError != null ? maticooAdError.getMessage() : "");
		}
	};

	@Override
	public void startShowAd() {
		log(" startShowAd ");
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (cacheView != null) {
					showBannerView(cacheView);
				}
			}
		});
	}

	private void showBannerView(View view) {

		try {
			// The view is detached from any earlier parent first, because adding a view that still
			// has a parent throws.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Full width, its own height, centred in the slot.
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			addAdView(view,layoutParams);
		} catch (Exception e) {
			log("showBannerView Exception " + e.getMessage());
			// Any error while adding is logged and reported, not thrown to the caller.
			AppHelper.reportThrowable(new Throwable("show zmaticoo banner error " + e.toString()));
		}
	}

	private void log(String msg) {
		LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
	}
}
