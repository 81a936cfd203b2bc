/*
 * Loads and shows a collapsible adaptive banner through the Google Mobile Ads AdView, and reports
 * its requests, impressions, clicks and paid revenue. startRequestAd takes the first
 * comma-separated id as the ad unit and starts an SDK init; on success, reqAd runs on the UI
 * thread, replaces any earlier AdView, sizes it, attaches the paid-event listener and
 * bannerListener, and starts the load. The first load result per request, guarded by mRequestBack,
 * notifies the base class and sets isloaded. startShowAd then adds the view with the height reqAd
 * computed. onFinishClearCache detaches the view, and destroys it only after an impression.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.common.common.utils.CommonStringUtil;
import com.common.common.utils.DensityUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.jh.utils.AdRevenueReporter;
import com.jh.utils.AdRevenueReporter.RevenueData;
import com.jh.utils.NetworkUtil;
import com.jh.report.ReportManager;
import config.AdBidConfig;
import config.AdViewConfig;
import ad.callback.AdShowListener;

import java.util.HashMap;

public class AdmobBannerAdapter extends BannerAdapterBase2 {

    public static final int ADPLAT_ID = 108;


    /**
     * Ad unit id taken from the first entry of adPlatConfig.adIdVals; it is also the key for
     * creative-id lookups and the reference id passed with sub-unit price, click and show reports.
     */
    private String mPid;

    private AdView mBanner = null;

    /**
     * Makes sure only the first click on a loaded banner is notified; onAdLoaded resets it for
     * each new load.
     */
    private boolean mHasBannerClick = false;
    /**
     * Set by whichever of onAdLoaded or onAdFailedToLoad runs first for a request, so a later
     * callback from the same AdView is ignored; startRequestAd clears it.
     */
    private boolean mRequestBack = false;


    /**
     * Mediation adapter class name from the last loaded response; it chooses between the main-line
     * and the other reporting paths for revenue and request data, and stays empty until a load
     * returns response info.
     */
    private String mBannerLoadName = "";

    /**
     * Set only in onAdLoaded and cleared at the start of every request.
     */
    private boolean isloaded = false ;

    /**
     * Set by onAdImpression; onFinishClearCache destroys the banner and notifies close only while
     * this is true.
     */
    private boolean isShowed = false ;

    /**
     * Pixel height of the chosen adaptive size, written in reqAd and used as the layout height in
     * startShowAd, so showing must follow a request.
     */
    private int mBannerHeight;


    public AdmobBannerAdapter(ViewGroup viewGroup, Context context, AdViewConfig adViewConfig, AdBidConfig adBidConfig, AdShowListener adShowListener) {
        super(viewGroup, context, adViewConfig, adBidConfig, adShowListener);
    }


    @Override
    protected int getMediationType() {
        return 1;
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }


    @Override
    public void onFinishClearCache() {
        // The view is always detached, but an unshown banner is not destroyed here; it stays in
        // mBanner until the next reqAd releases it.
        if(rootView != null && mBanner != null){
            rootView.removeView(mBanner);
        }
        if(mBanner != null && isShowed) {
            mBanner.setAdListener(null);
            mBanner.destroy();
            mBanner = null;
            isShowed = false ;
            notifyCloseAd();
        }
    }

    @Override
    public void onPause() {
        if(mBanner != null)
            mBanner.pause();
    }

    @Override
    public void onResume() {
        if(mBanner != null)
            mBanner.resume();
    }

    @Override
    public void requestTimeOut() {
    }


    @Override
    public boolean startRequestAd() {
        isloaded = false ;
        isShowed = false ;
        // Only the first entry is used; an empty first entry is rejected by the isEmpty check
        // below.
        String keys[] = adPlatConfig.adIdVals.split(",");
        if (keys.length >= 1) {
            mPid = keys[0];
            log("pid : " + mPid);
        } else {
            return false;
        }

        // ctx is cast to Activity here and in reqAd, so this adapter needs an Activity context.
        if(TextUtils.isEmpty(mPid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log( "start request");
        mRequestBack = false;

        // The load starts only once init succeeds, so true here means "started", not "loaded".
        // onInitFail fails the request without a load.
        MintegralS2SSdkManager.getInstance().initSDK(ctx, "", new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object o) {
                reqAd();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "init fail");
            }
        });


        return true;
    }


    @Override
    public void startShowAd() {
        RelativeLayout.LayoutParams rParams = null;
        // Portrait fills the parent width; landscape uses a fixed 360 dp width centered in the
        // parent, matching the 360 dp size requested in reqAd.
        if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBannerHeight);
        } else {
            rParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(ctx, 360), mBannerHeight);
            rParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        addAdView(mBanner, rParams);
    }

    private void reqAd() {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                // A banner from an earlier request that was never destroyed is released first.
                if (mBanner != null) {
                    mBanner.setAdListener(null);
                    mBanner.destroy();
                }
                mBanner = new AdView(ctx);
                mBanner.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        // getValueMicros is divided by 1e6, e.g. 1,250,000 micros gives a revenue
                        // value of 1.25.
                        if (adValue != null ) {
                            // 封装上报
                            RevenueData revenueData = new RevenueData(adValue.getValueMicros() / 1e6, adPlatConfig.platId, adzConfig.adzCode, mBannerLoadName);
                            revenueData.setPrecisionType(adValue.getPrecisionType());
                            revenueData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                            revenueData.setSecond_price_max(getMaxSecondPrice());
                            revenueData.setSecond_price_backup(getMaxSecondPriceBackUp());
                            if (NetworkUtil.isAdmobMainClassName(mBannerLoadName)) {
                                revenueData.setCreativeIdPrimary(creativeId);
                                revenueData.setCreativeIdSdk(creativeId);
                            } else {
                                revenueData.setCreativeIdSdk(ReportManager.getInstance().getCreativeId(mPid));
                            }

                            // The reporter may reject the event using adzConfig.priceFilterMap;
                            // zero or negative values also stop here, so no price report is sent
                            // for them.
                            boolean b = AdRevenueReporter.getInstance().canReportAdmobPurchase(revenueData,adzConfig.priceFilterMap);
                            if (!b) {
                                return;
                            }

                            if (adValue.getValueMicros() <= 0) {
                                return;
                            }
                            String priceStr = CommonStringUtil.valueToString(adValue.getValueMicros());
                            // For the main adapter, a served sub-unit id that differs from mPid
                            // gets the price under that id; otherwise the price goes through
                            // reportAdvPrice. For other adapters, the price goes to the current
                            // show id, or is saved under adzId until one exists.
                            if (NetworkUtil.isAdmobMainClassName(mBannerLoadName)) {
                                String id = MintegralS2SSdkManager.getInstance().getSubAdmobPid(mBanner == null ? null : mBanner.getResponseInfo());
                                if (!TextUtils.isEmpty(id) && !id.equals(mPid)) {
                                    // 二级非当前id
                                    ReportManager.getInstance().reportPrice(id, priceStr, mPid);
                                } else {
                                    reportAdvPrice(priceStr,1);
                                }
                            } else {
                                String showIdValue = ReportManager.getInstance().getShowIdValue(adzConfig.adzId);
                                if (!TextUtils.isEmpty(showIdValue)) {
                                    ReportManager.getInstance().reportPrice(showIdValue, priceStr, mPid);
                                } else {
                                    ReportManager.getInstance().saveShowPrice(adzConfig.adzId,priceStr);
                                }
                            }
                            // Reached on every path that passed both checks above.
                            reportUnionAdvPrice(priceStr);


                        }
                    }
                });

                mBanner.setAdUnitId(mPid);
                AdSize adSize = null;
                // Portrait uses the screen width converted by getAdSize; landscape asks for a
                // fixed 360 dp width.
                if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int width = DensityUtils.getScreenWidth(ctx);
                    adSize = getAdSize(width);
                }  else {
                    // 横屏
                    adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, 360);
                }
                mBanner.setAdSize(adSize);
                mBanner.setAdListener(bannerListener);
                // 清楚creativeid
                ReportManager.getInstance().cleanCreativeId(mPid);
                mBanner.loadAd(getRequest(ctx));
                // The height comes from the requested size rather than the loaded view, so it is
                // known before the load completes.
                mBannerHeight = adSize.getHeightInPixels(ctx);
                setRotaRequestTime();
                reportUnionRequest();
            }
        });
    }

    /**
     * The "collapsible" extra set to "bottom" is passed to AdmobManager, which builds the request
     * together with adzConfig and mPid.
     */
    private AdRequest getRequest(Context ctx) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("collapsible", "bottom");
        return AdmobManager.getInstance().getRequestWithBundle(ctx, map, adzConfig,mPid);

    }

    /**
     * Caps the pixel width at 1536 and converts it to dp with the display density. For example,
     * 1080 px at density 2.75 gives (int) 392.7 = 392 dp; 1600 px at density 2.0 is capped to 1536
     * and gives 768 dp.
     */
    private AdSize getAdSize(int widthPx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(outMetrics);
        if(widthPx > 1536) {
            widthPx = 1536 ;
        }
        float density = outMetrics.density;

        int adWidth = (int) (widthPx / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, adWidth);
    }

    private void log(String msg) {
    }

    private AdListener bannerListener = new AdListener() {
        @Override
        public void onAdClicked() {
            log("onAdClicked");
            // A sub-unit click is also reported under its own id when it differs from mPid, but
            // only on this first click.
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
                String id = MintegralS2SSdkManager.getInstance().getSubAdmobPid( mBanner == null ? null : mBanner.getResponseInfo());
                if(!TextUtils.isEmpty(id) && !id.equals(mPid)){
                    ReportManager.getInstance().reportClickAd(id,creativeId,mPid);
                }
            }
        }

        @Override
        public void onAdClosed() {
            log("Closed");
            notifyCloseAd();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // A late failure after a timeout, or while the activity is finishing, is dropped
            // without setting mRequestBack.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (mRequestBack) return;
            mRequestBack = true;
            // canReportData is set before reportRequestAd so that the failed request is counted.
            canReportData = true;
            reportRequestAd();
            AdmobManager.getInstance().reportSubAdmobRequest(adError.getResponseInfo(), mPid);
            log("FailedToLoad = " + adError.getCode());
            notifyRequestAdFail(adError.getCode(), adError.getMessage());
            setRotaRequestTime();
        }

        @Override
        public void onAdImpression() {
            // Code to be executed when an impression is recorded
            // for an ad.
            log("onAdImpression");
            // The show is reported under the served sub-unit id only when that id differs from
            // mPid.
            String id = MintegralS2SSdkManager.getInstance().getSubAdmobPid( mBanner == null ? null : mBanner.getResponseInfo());
            if(!TextUtils.isEmpty(id) && !id.equals(mPid)){
                ReportManager.getInstance().reportShowAd(id,creativeId,mPid);
            }
            notifyShowAd();
            // Marks the banner as shown, so onFinishClearCache will destroy it.
            isShowed = true ;
        }

        @Override
        public void onAdLoaded() {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() || mBanner == null) {
                return;
            }

            if (mRequestBack) return;
            mRequestBack = true;

            log("Loaded");

            // Click tracking restarts for each new loaded ad.
            mHasBannerClick = false;
            if(mBanner.getResponseInfo() != null){
                mBannerLoadName = mBanner.getResponseInfo().getMediationAdapterClassName();
            }
            // Request data is reported directly only when the main adapter served the ad and no
            // differing sub-unit id is present; every other case falls to the check below.
            if (NetworkUtil.isAdmobMainClassName(mBannerLoadName)) {
                String id = MintegralS2SSdkManager.getInstance().getSubAdmobPid( mBanner.getResponseInfo());
                if(!TextUtils.isEmpty(id) && !id.equals(mPid)){
                    canReportData = false;
                } else {
                    canReportData = true;
                    reportRequestAd();
                }
            } else {
                canReportData = false;
            }
            if(!canReportData){
                //判断容不容易请求到主桶
                AdmobManager.MainResponse mainResponse = AdmobManager.getInstance().getContainMainResponse(mBanner.getResponseInfo(),mPid);
                // A REQUEST result reports nothing; a RESPONSE result reports the request with the
                // value 0.002.
                if(mainResponse == AdmobManager.MainResponse.REQUEST){

                }else if(mainResponse == AdmobManager.MainResponse.RESPONSE){
                    reportRequestAd(0.002);
                }
            }

            // Sub-unit request reporting happens on both load success and failure.
            AdmobManager.getInstance().reportSubAdmobRequest(mBanner.getResponseInfo(),mPid);
            notifyRequestAdSuccess();
            isloaded = true ;

        }

        @Override
        public void onAdOpened() {
            log("Opened");
        }
    };

}
