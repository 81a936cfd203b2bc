/*
 * Runs one server-to-server bidding round for a Mintegral native ad and shows the result as a
 * banner view. preLoadBid builds the bid request from the comma-separated ids, and onBidResult
 * stores the returned payload and reports its price. startRequestAd then creates the SDK native
 * handler on the UI thread and loads that payload. The listener's onAdLoaded checks the first
 * campaign, builds a NativeBannerView and renders it, and only a successful render reports request
 * success. startShowAd registers and attaches the cached view, and onFinishClearCache releases the
 * handler and drops the campaign and view so the next round starts fresh.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bidding.BidRequest;
import bidding.BidResult;
import config.AdViewConfig;
import config.AdzConfig;
import ad.callback.ExploreAdListener;
import com.common.common.utils.CommonStringUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

public class MintegralS2SNativeBannerAdapter extends BannerAdapterBase{
  public static final int ADPLAT_S2S_ID = 136;
  private NativeBannerView mNativeBannerView;
  private BidResult resultBidder;
  private String mAppid;
  private String mUnitid;
  /**
   * Bid payload from onBidResult; startRequestAd passes it to bidLoad and skips loading while it
   * is empty.
   */
  private String mPayload;
  /**
   * Set only in onRenderSuccess; startShowAd adds nothing until this, campaign and the handler are
   * all non-null.
   */
  private NativeBannerView cacheNativeBannerView = null;
  private Campaign campaign = null;
  private MBBidNativeHandler mMBNativeHandler;
  private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
    @Override
    public void onAdFramesLoaded(List<Frame> list) {
      log("onAdFramesLoaded");
    }
    @Override
    public void onAdLoaded(List<Campaign> campaignList, int i) {
      log("onAdLoaded");
      if (campaignList != null && !campaignList.isEmpty()) {
        // Only the first campaign is used, which matches the ad_num of 1 set in startRequestAd;
        // the field is shared with startShowAd, which registers the view against it.
        campaign = campaignList.get(0);

        // A campaign without an app name or image URL cannot fill the title or media of the
        // banner, so the request is failed with -999.
        if (campaign == null
                || TextUtils.isEmpty(campaign.getAppName())) {
          log("素材加载错误");
          notifyRequestAdFail(-999, "素材加载错误");
          return;
        }
        if (TextUtils.isEmpty(campaign.getImageUrl())) {
          notifyRequestAdFail(-999,"url is null");
          return;
        }
        String title = campaign.getAppName();
        String desc = campaign.getAppDesc();
        String adCall = campaign.getAdCall();
        // Only a null call-to-action gets this fallback text; an empty string is passed through
        // unchanged.
        if (adCall == null) {
          adCall = "look over now";
        }

        if(mMBNativeHandler != null){
          String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
          log("creativeId:"+creativeId);
          setCreativeId(creativeId);
        }
        // ctx is cast to Activity here and in the other methods, so the adapter needs an Activity
        // context to reach any of these paths.
        if(ctx != null && !((Activity) ctx).isFinishing()) {
          MBAdChoice choice = new MBAdChoice(ctx);
          choice.setCampaign(campaign);
          NativeBannerView.NativeBannerViewBuilder builder = new NativeBannerView.NativeBannerViewBuilder();
          mNativeBannerView = builder.setRenderType(0)
                  .setNativeAdLayout(new RelativeLayout(ctx))
                  .setTitle(title)
                  .setMediaUrl(campaign.getImageUrl())
                  .setDesc(desc)
                  .setCtaText(adCall)
                  .setAdOptionsView(choice).build(ctx);// 添加广告标记

          // Rendering reports back through this listener, so request success is reported only
          // after the view has rendered, not when the campaign arrives.
          mNativeBannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView nativeBannerView) {
              log("onRenderSuccess");
              cacheNativeBannerView = nativeBannerView;
              notifyRequestAdSuccess();
            }

            @Override
            public void onRenderFail(String msg) {
              log("onRenderFail: "+ msg);
              notifyRequestAdFail(-999,msg);
            }
          });
        }

      } else {
        log("素材加载错误");
        notifyRequestAdFail(-999,"素材加载错误");
      }
    }
    @Override
    public void onAdLoadError(String message) {
      log("onAdLoadError: "+ message);
      notifyRequestAdFail(-999,message);
    }
    @Override
    public void onAdClick(Campaign campaign) {
      log("onAdClick");
      notifyClickAd();
    }
    @Override
    public void onLoggingImpression(int adSourceType) {
      log("onLoggingImpression");
      notifyShowAd();
    }
  };

  public MintegralS2SNativeBannerAdapter(ViewGroup viewGroup, Context context, AdViewConfig adPlatConfig, AdzConfig adzConfig, ExploreAdListener exploreAdListener) {
    super(viewGroup, context, adPlatConfig, adzConfig, exploreAdListener);
  }

  private void log(String msg){
    String tag = (adPlatConfig.platId + "------Mintegral S2S Native Banner ");
    LogUtil.LogDByDebug(tag + msg);
  }

  @Override
  public void onBidResult(BidResult bidResult) {
    log(" onBidResult");
    resultBidder = bidResult;
    // The payload is kept for startRequestAd, and the price goes up through notifyBidPrice so the
    // caller can compare bids.
    mPayload = resultBidder.getPayLoad();
    notifyBidPrice(resultBidder.getPrice());
    log(" onBidResult mPayload "+mPayload);
  }

  @Override
  public void onFinishClearCache() {
    log("onFinishClearCache");
    if(mMBNativeHandler != null){
      // The bidding load is released and the listener detached before the reference is dropped, so
      // a late SDK callback cannot reach this adapter after clearing.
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

    // With adIdVals "A,K,U", mAppid is "A" and mUnitid is "U"; the middle entry is not used in the
    // bid request, and fewer than three entries means no bid.
    String[] adIds = adPlatConfig.adIdVals.split(",");
    if(adIds.length < 3){
      return null;
    }
    mAppid = adIds[0];
    mUnitid = adIds[2];
    if (!TextUtils.isEmpty(mUnitid)
            && ctx != null && !((Activity) ctx).isFinishing()) {

      // When the SDK is not yet initialized, this call only starts initialization and returns
      // null, so bidding is possible only on a later call once isInit is true.
      if (!MintegralSdkManager.getInstance().isInit()) {
        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
        return null;
      }
    }else{
      return null;
    }

    // The buyer uid from the Mintegral bid manager is sent as the request token.
    String buyerid=BidManager.getBuyerUid(ctx);
    log(" preLoadBid buyerid " + buyerid);
    // The platform id is fixed at 15, while the adz tag carries this adapter's own platId.
    BidRequest bidRequest = new BidRequest().setAppId(mAppid).setPlacementId(mUnitid)
            .setPlatId(CommonStringUtil.intToString(15)).setAdzTag(CommonStringUtil.intToString(adPlatConfig.platId)).setInstl(0)
            .setToken(buyerid)
            .setSdkVer("MAL_17.1.61")
            .setzKey(adzConfig.adzCode)
            .setAdzType(adzConfig.adzType);
    return bidRequest;
  }

  @Override
  public void receiveBidResult(boolean win, double price, String lossReason, Map<String, Object> map) {
    super.receiveBidResult(win, price, lossReason, map);

    // Without a stored bid result there are no win or loss URLs to report, so only the base class
    // is told.
    if(resultBidder == null){
      return;
    }
    notifyDisplayWinner(win, resultBidder.getNurl(),resultBidder.getLurl(), price,lossReason);
  }

  @Override
  public boolean startRequestAd() {
    log(" 广告开始");
    String[] adIds = adPlatConfig.adIdVals.split(",");
    if(adIds.length < 3){
      return false;
    }
    String appid = adIds[0];
    String appkey = adIds[1];
    String unitId = adIds[2];
    log(" unitid: " + unitId);
    if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitId)){
      return false;
    }

    // The method returns true once the load is posted to the UI thread; the real outcome arrives
    // later through mNativeAdListener.
    if(ctx != null && !((Activity) ctx).isFinishing()) {

      ((Activity)ctx).runOnUiThread(new Runnable() {
        @Override
        public void run() {

          Map<String,Object> properties = MBBidNativeHandler.getNativeProperties("", unitId);
          // One ad per request, with video allowed.
          properties.put("ad_num", 1);
          properties.put("videoSupport", true);

          /**
           * 通过上述工具类生成，广告请求的基本配置
           */
          mMBNativeHandler =new MBBidNativeHandler(properties, ctx);
          //监听广告请求结果（重要）
          mMBNativeHandler.setAdListener(mNativeAdListener);

          // bidLoad needs the payload from onBidResult; if none arrived, the handler is created
          // but nothing is loaded.
          if(mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)){
            mMBNativeHandler.bidLoad(mPayload);
          }
        }
      });

      return true;
    }
    return false;
  }

  @Override
  public void startShowAd() {
    log(" startShowAd ");
    if (ctx == null || ((Activity) ctx).isFinishing()) {
      return;
    }

    ((Activity)ctx).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // registerView ties the cached view to the campaign, which lets the SDK send onAdClick and
        // onLoggingImpression to the listener.
        if (mMBNativeHandler != null && campaign != null && cacheNativeBannerView != null) {
          mMBNativeHandler.registerView(cacheNativeBannerView,campaign);
          // Full width, content height, centered in the container.
          RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
          addAdView(cacheNativeBannerView, layoutParams);
        }

      }
    });
  }

}
