/*
 * Loads a Mintegral splash ad, shows it in a container laid over the activity's content view, and
 * turns the SDK's load and show callbacks into the shared adapter notifications. startRequestAd
 * takes the unit id from adIdVals and initialises the SDK. On success, loadSplash creates an
 * MBSplashHandler on the UI thread, wires both listeners and preloads. startShowAd adds a new
 * RelativeLayout to the content view and shows the ad in it; a dismissal or a failed show then
 * runs closeSplash, which removes that layout and destroys the handler. splashHandler is the
 * shared state: isLoaded, onResume and onPause all read it, and it is null again after closing or
 * after clearing the cache.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.utils.LogUtil;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;

import ad.callback.AdEventListener;
import config.AdBidConfig;
import config.SplashConfig;

public class MintegralSplashAdapter2 extends InterstitialAdapterBase {
    public static final int ADPLAT_ID = 661;
    private static String TAG = "661------Mintegral Hot Splash ";
    private String mPid;
    /**
     * Created only on the UI thread in loadSplash, and set back to null by closeSplash or
     * onFinishClearCache; null means no splash is loaded.
     */
    private MBSplashHandler splashHandler = null;
    /**
     * Layout added to the activity content view by startShowAd and removed again by closeSplash.
     */
    private RelativeLayout splashContainer;
    /**
     * Splash容器构造方法
     *
     * @param parent         Splash广告容器
     * @param ctx            上下文
     * @param adPlatConfig   平台对应配置
     * @param adzConfig      广告位配置
     * @param adListener     广告回调
     */
    public MintegralSplashAdapter2(ViewGroup parent, Context ctx, SplashConfig adPlatConfig, AdBidConfig adzConfig, AdEventListener adListener) {
        super(parent, ctx, adPlatConfig, adzConfig, adListener);
    }

    MBSplashLoadListener  splashLoadListener  = new MBSplashLoadListener(){

        /**
         * 负载成功
         *
         * @param mbridgeIds
         */
        @Override
        public void onLoadSuccessed(MBridgeIds mbridgeIds, int reqType) {
            log("onLoadSuccessed 请求成功" + mbridgeIds + " reqType " + reqType);
            // The success callback counts only if the handler exists and reports ready; otherwise
            // the request is reported as failed with -999.
            if (splashHandler != null && splashHandler.isReady()){
                String creativeId = splashHandler.getRequestId();
                String creativeIdWithUnitId = splashHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                log(" creativeIdWithUnitId:" +creativeIdWithUnitId);
                // The value stored as the creative id comes from getRequestId;
                // getCreativeIdWithUnitId is only logged.
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }else{
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
            }
        }

        /**
         * 负载失败
         *
         * @param mbridgeIds
         * @param errorCode
         */
        @Override
        public void onLoadFailed(MBridgeIds mbridgeIds, String errorCode, int requestType) {
            log("id: " + mbridgeIds + "onResourceLoadFail 请求失败 :" + errorCode + " reqType " + requestType);
            // The SDK gives the error as a string, so the numeric code passed on is always -999.
            notifyRequestAdFail(-999, errorCode);
        }

        /**
         * 当前广告位是否支持ZoomOut
         *
         * @param mbridgeIds
         * @param support
         */
        @Override
        public void isSupportZoomOut(MBridgeIds mbridgeIds, boolean support) {
            log("isSupportZoomOut " + support);
        }
    };

    MBSplashShowListener  splashShowListener  = new MBSplashShowListener(){

        /**
         * Splash 展示
         *
         * @param mbridgeIds
         */
        @Override
        public void onShowSuccessed(MBridgeIds mbridgeIds) {
            log("onShowSuccessed");
            notifyShowAd();
        }

        /**
         * Splash 失败
         *
         * @param mbridgeIds
         * @param errorCode
         */
        @Override
        public void onShowFailed(MBridgeIds mbridgeIds, String errorCode) {
            log("onShowFailed" + errorCode);
            // A failed show runs the same teardown and close notification as a dismissal, after
            // first reporting the show error.
            notifyShowAdError(-999, errorCode);
            closeSplash();
            notifyCloseAd();
        }

        /**
         * Splash 点击
         *
         * @param mbridgeIds
         */
        @Override
        public void onAdClicked(MBridgeIds mbridgeIds) {
            log(" onAdClicked 点击广告" + mbridgeIds);
            notifyClickAd();
        }

        /**
         * Splash 关闭
         *
         * @param mbridgeIds
         * @param status
         */
        @Override
        public void onDismiss(MBridgeIds mbridgeIds, int status) {
            log(" onDismiss " + status);
            // The container removal and handler destruction are posted to the UI thread, so when
            // this callback runs on another thread the close can be notified before that cleanup
            // has run.
            closeSplash();
            notifyCloseAd();
        }
        /**
         * splash倒计时回调
         *
         * @param mbridgeIds
         * @param millisUtilFinished 剩余倒计时
         */
        @Override
        public void onAdTick(MBridgeIds mbridgeIds, long millisUtilFinished) {
            log("onAdTick " + millisUtilFinished);
        }

        @Override
        public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {

            log("onZoomOutPlayStart ");
        }

        @Override
        public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {
            log("onZoomOutPlayFinish ");
        }
    };
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdVal = adPlatConfig.adIdVals;
        String[] idStr = adIdVal.split(",");
        // adIdVals needs at least three comma-separated parts, and only the third is the unit id:
        // "a,b,u7" gives u7. The whole string is still passed to the SDK manager's init.
        if(idStr.length < 3){
            return false;
        }
        String unitId = idStr[2];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(unitId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new AdsInitCallbacks.InitCallback2() {
            @Override
            public void onInitSucceed(Object o) {
                loadSplash(unitId);
            }

            @Override
            public void onInitFail(Object o) {
                // An init failure is reported with -999 and the splash is never created.
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    /**
     * Handler creation and preloading are posted to the UI thread. Zoom-out is turned off and both
     * listeners are set before preLoad, so load results reach splashLoadListener.
     */
    private void loadSplash(final String pid){
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                splashHandler = new MBSplashHandler((Activity) ctx, "", pid);

                splashHandler.setSupportZoomOut(false);

                splashHandler.setSplashLoadListener(splashLoadListener);

                splashHandler.setSplashShowListener(splashShowListener);

                mPid = pid;
                log("loadVideo noReady");
                // preLoad returns at once; the result comes back through onLoadSuccessed or
                // onLoadFailed.
                splashHandler.preLoad();

            }
        });
    }

    @Override
    public boolean isLoaded() {
        // Readiness is taken straight from the SDK handler, so it reads false once closeSplash or
        // onFinishClearCache has nulled the handler.
        return splashHandler != null && splashHandler.isReady();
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
                // Checked again on the UI thread, because closeSplash or onFinishClearCache may
                // have cleared the handler since the call.
                if (splashHandler == null || !splashHandler.isReady()) {
                    return;
                }
                // A new container is created on each show and added over the content view; only
                // the latest one is kept in splashContainer for closeSplash to remove.
                splashContainer = new RelativeLayout(ctx);
                ((ViewGroup)((Activity) ctx).getWindow().getDecorView().findViewById(android.R.id.content)).addView(splashContainer);
                splashHandler.show(splashContainer);
            }
        });

    }
    private void closeSplash() {
        // If the activity is finishing, neither the container nor the handler is touched here.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parent check means nothing happens if the container was never attached or
                // has already been removed.
                if (splashContainer != null && splashContainer.getParent() != null) {
                    ((ViewGroup) splashContainer.getParent()).removeView(splashContainer);
                }
                if (splashHandler != null) {
                    // This adapter's listeners are detached from the handler before onDestroy, and
                    // the field is nulled so isLoaded turns false.
                    splashHandler.setSplashLoadListener(null);
                    splashHandler.setSplashShowListener(null);
                    splashHandler.onDestroy();
                    splashHandler = null;
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Same handler teardown as closeSplash, but it runs on the calling thread and leaves
        // splashContainer attached.
        if (splashHandler != null) {
            splashHandler.setSplashLoadListener(null);
            splashHandler.setSplashShowListener(null);
            splashHandler.onDestroy();
            splashHandler = null;
        }
    }

    @Override
    public void onResume() {
        // Lifecycle calls go to the handler only while one exists.
        if (splashHandler != null) {
            splashHandler.onResume();
        }
    }
    @Override
    public void onPause() {
        if (splashHandler != null) {
            splashHandler.onPause();
        }
    }
    /**
     * 请求超时 如果超时执行
     */
    @Override
    public void requestTimeOut() {
        // 请求超时
        log(" requestTimeOut");
        // On timeout only finish() is called; the handler is not destroyed here.
        finish();
    }
    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }
}
