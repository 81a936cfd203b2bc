/*
 * Runs one Mintegral banner on the host's ad-adapter base class. startRequestAd checks the
 * comma-separated ids and the Activity, and makes sure the SDK is initialised. It then calls
 * loadAd, which builds and loads the banner view on the UI thread. The outcome arrives later
 * through bannerListener, which reports load, impression, click and close events to the base
 * class. startShowAd attaches the loaded view. onFinishClearCache detaches and releases it, and
 * onPause and onResume forward lifecycle calls while a view exists.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.InstallInfo;
import com.common.common.UserAppHelper;
import com.common.common.utils.DensityUtils;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import ad.callback.ExploreAdListener;
import config.AdBidConfig;
import config.AdViewConfig;

public class MintegralBannerAdapter extends BannerAdapterBase {
    /**
     * Static, so all instances share it, and log() rewrites it on every call with the caller's
     * platId.
     */
    private static String TAG = "";
    public  static final  int ADPLAT_ID = 661;

    /**
     * Null until loadAd runs on the UI thread and again after onFinishClearCache; every other
     * method null-checks it for that reason.
     */
    private MBBannerView mMBBannerView;

    public MintegralBannerAdapter(ViewGroup viewGroup, Context context, AdViewConfig adPlatConfig, AdBidConfig adzConfig, ExploreAdListener listener) {
        super(viewGroup,context, adPlatConfig, adzConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        // Expected order is appId, appKey, unitId; for "a,b,c" unitId is "c". String.split drops
        // trailing empty entries, so "a,b," gives two parts and the request is refused.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return false;
        }
        String appId = ids[0];
        String appKey = ids[1];
        String unitId = ids[2];
        log(" unitid: " + unitId);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }

        // ctx must be an Activity, since the cast would otherwise throw; a finishing Activity gets
        // no request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // The first request on an uninitialised SDK only starts initialisation and reports
        // failure, so a later request is needed to load an ad.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals,null);
            return false;
        }

        // true only means the load was posted to the UI thread; success or failure comes later
        // through bannerListener.
        loadAd(unitId);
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
               // Null if startShowAd runs before loadAd has built the view, or after the cache was
               // cleared.
               if(mMBBannerView != null){
                   addAdView(mMBBannerView);
               }
            }
        });
    }

    private void loadAd(String unitId){
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int screenWidth = DensityUtils.getScreenWidth(UserAppHelper.getApplication());
                    int screenHeight = DensityUtils.getScreenHeight(UserAppHelper.getApplication());

                    // Width greater than height is treated as landscape and gets the fixed-size
                    // banner; portrait gets the full-width one.
                    boolean isStandardBanner = screenWidth > screenHeight;

                    mMBBannerView = new MBBannerView(ctx);
                    RelativeLayout.LayoutParams layoutParams = null;

                    if(isStandardBanner){
                        // dip2px converts dp to pixels, e.g. at density 2.0 this gives a 640 by
                        // 100 pixel slot.
                        int width = DensityUtils.dip2px(UserAppHelper.getApplication(),320);
                        int height  =  DensityUtils.dip2px(UserAppHelper.getApplication(),50);
                        layoutParams = new  RelativeLayout.LayoutParams(width,height);
                    }else{
                        int height  =  DensityUtils.dip2px(UserAppHelper.getApplication(),56);
                        layoutParams = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
                    }

                    // Centring keeps the fixed 320-wide banner in the middle of a wider container
                    // in landscape.
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    mMBBannerView.setLayoutParams(layoutParams);

                    // Landscape: fixed 320x50 banner; portrait: full-width banner of custom size
                    if(isStandardBanner){
                        mMBBannerView.init(new BannerSize(4, 320, 50), "", unitId);
                    }else{
                        mMBBannerView.init(new BannerSize(5,  InstallInfo.getScreenWidth(UserAppHelper.getApplication()),DensityUtils.dip2px(UserAppHelper.getApplication(),56)), "", unitId);
                    }
                    mMBBannerView.setAllowShowCloseBtn(false);
                    mMBBannerView.setRefreshTime(0);
                    mMBBannerView.setBannerAdListener(bannerListener);
                    mMBBannerView.load();

                }
            });
    }

    /**
     *  Listener for banner view events
     */
    BannerAdListener bannerListener = new BannerAdListener() {
        @Override
        public void showFullScreen(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds  + " ==showFullScreen==");
        }
        @Override
        public void closeFullScreen(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds +" ==showFullScreen==");
        }

        @Override
        public void onCloseBanner(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdDismissed 关闭广告");
            notifyCloseAd();
        }

        @Override
        public void onLoadFailed(MBridgeIds mBridgeIds, String errorMsg) {
            log("id: " + mBridgeIds + " onAdLoadFailed 请求失败  msg:" + errorMsg);
            notifyRequestAdFail(-999,errorMsg);
        }

        @Override
        public void onLoadSuccessed(MBridgeIds mBridgeIds) {
            // A load that completes after onFinishClearCache has nulled the view is ignored, so no
            // success is reported for a released banner.
            if(mMBBannerView == null){
                return;
            }
            log("id: " + mBridgeIds + " onAdLoadSuccess 请求成功");
            // The SDK request id is what gets recorded as the creative id.
            String creative =   mMBBannerView.getRequestId();
            log("creativeId:" + creative);
            setCreativeId(creative);
            notifyRequestAdSuccess();
        }

        @Override
        public void onLogImpression(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " ==onLogImpression==");
            // Shown is reported from the SDK impression callback, not from startShowAd, so it
            // fires only once the banner has actually rendered.
            notifyShowAd();
        }

        @Override
        public void onClick(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds  + " onAdClicked 点击广告");
            notifyClickAd();
        }

        @Override
        public void onLeaveApp(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " ==onLeaveApp==");
        }
    };


    @Override
    public void onFinishClearCache() {
        // The view is removed from the layout before release so nothing on screen keeps a released
        // view.
        if(rootView != null && mMBBannerView != null){
            rootView.removeView(mMBBannerView);
        }

        if (mMBBannerView != null) {
            // Clearing the listener first means callbacks that arrive during or after release
            // cannot reach this adapter.
            mMBBannerView.setBannerAdListener(null);
            mMBBannerView.release();
            mMBBannerView = null;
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

    private void log(String msg) {
        // Rebuilt on each call so the prefix carries this instance's platId.
        TAG = adPlatConfig.platId + "------Mintegral Banner ";
        LogUtil.LogDByDebug(TAG + msg);
    }
}
