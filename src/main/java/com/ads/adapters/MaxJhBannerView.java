/*
 * Extends AppLovin's MaxAdView with the state a mediated banner needs: floor price, request
 * failure count, eCPM of the loaded and the shown banner, creative id, show type, and flags
 * recording whether show and revenue callbacks were already reported. Loading runs through a
 * Handler on the main looper. postLoadRunnable schedules loadRunnable, which stamps the start
 * time, arms the timeout from the config's skipOutTime in seconds, and then calls loadAd. If the
 * timeout fires first, the registered BannerRequestListener gets requestTimeOut, and
 * removeTimeOutRunnable cancels it. Touch events pass through the SafeDK touch detector before
 * normal dispatch.
 */
package com.ads.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.ads.MaxAdView;
import config.AdConfig2;
import com.common.common.utils.CommonStringUtil;
import com.jh.bean.MaxPriceBean;
import com.jh.utils.LogUtil;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class MaxJhBannerView extends MaxAdView {
    private final String TAG="MaxJhBannerView ";

    private volatile int platId=0;
    /**
     * A value of -1 means no floor is set. setEcpm uses the floor only when it is greater than 0.
     */
    private volatile double floorPrice = -1;
    private volatile boolean isLoadBanner;
    private long requestFailureCount = 0;//请求失败次数
    /**
     * True when the last setEcpm call replaced a non-positive Facebook revenue with a substitute
     * value.
     */
    private volatile boolean isMetaErrorPrice;
    private volatile double ecpm;
    //展示所需要的数据，主要是判断当前banner所展示事件的变量
    private volatile double currentShowBannerEcpm; // 当前橫幅显示的ecpm
    private String mBannerLoadName; //当前banner 展示的max名称
    private String creativeId; //当前创意id
    private int showType = -1;

    /**
     * Set when the view is constructed and reset on each loadRunnable run. It holds epoch
     * milliseconds stored as a double.
     */
    private double bannerStartTime = System.currentTimeMillis();
    private volatile boolean isBannerShowCallback;//广告展示的count or 不计费广告收益值是否已经回传
    private volatile boolean isBannerRevenueCallback;//广告产生收益回调

    private volatile boolean isExploreBanner; //是否是探索Banner

    private BannerRequestListener bannerRequestListener;

    /**
     * Bound to the main looper, so the load and timeout runnables always run on the UI thread.
     */
    private volatile Handler handler =new Handler(Looper.getMainLooper());
    /**
     * Revenue data for the aggregator's own networks, kept after this Max banner is shown.
     */
    private volatile MaxPriceBean bannerShowPlatJhPriceBean; //当前max banner 展示后，聚合内部广告网络的收益数据

    private AdConfig2 bannerConfig;

    private volatile MaxAd maxBannerRevenueAd;
    private volatile boolean refreshNeedReportAdsRevenue;//refresh时候上报

    public void setPlatId(int platId) {
        this.platId = platId;
    }

    public int getPlatId() {
        return platId;
    }


    public void setRefreshNeedReportAdsRevenue(boolean refreshNeedReportAdsRevenue) {
        this.refreshNeedReportAdsRevenue = refreshNeedReportAdsRevenue;
    }
    public boolean isRefreshNeedReportAdsRevenue() {
        return refreshNeedReportAdsRevenue;
    }




    public void setMaxBannerRevenueAd(MaxAd maxBannerRevenueAd) {
        this.maxBannerRevenueAd = maxBannerRevenueAd;
    }

    public MaxAd getMaxBannerRevenueAd() {
        return maxBannerRevenueAd;
    }

    public void setBannerShowPlatJhPriceBean(MaxPriceBean bannerShowPlatJhPriceBean) {
        this.bannerShowPlatJhPriceBean = bannerShowPlatJhPriceBean;
    }
    public MaxPriceBean getBannerShowPlatJhPriceBean() {
        return bannerShowPlatJhPriceBean;
    }


    public void removeTimeOutRunnable(){
        handler.removeCallbacks(timeOutRunnable);
    }

    /**
     * Any pending timeout is removed first, so at most one timeout is queued. The double delay is
     * turned into milliseconds by CommonStringUtil.toLong, with 50000 as the fallback it is given.
     * For example, a skipOutTime of 8 arrives as 8000.0 and becomes 8000 ms.
     */
    public void postTimeOutRunnable(double delayTime){
        LogUtil.LogDByDebug(" postTimeOutRunnable delayTime "+delayTime);
        removeTimeOutRunnable();
        handler.postDelayed(timeOutRunnable,CommonStringUtil.toLong(delayTime,50000L));
    }
    public void removeLoadRunnable(){
        handler.removeCallbacks(loadRunnable);
    }
    /**
     * Removing the pending load first means repeated calls restart the delay instead of queueing
     * several loads.
     */
    public void postLoadRunnable(long delayTime){
        removeLoadRunnable();
        handler.postDelayed(loadRunnable,delayTime);
    }

    public void addRequestFailureCount(){
        requestFailureCount++;
    }
    public long getRequestFailureCount() {
        return requestFailureCount;
    }
    public void setRequestFailureCount(long requestFailureCount) {
        this.requestFailureCount = requestFailureCount;
    }


    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }
    public double getFloorPrice() {
        return floorPrice;
    }
    /**
     * Stores the floor locally so setEcpm can use it, and also hands it to MaxBannerHelper for
     * this view.
     */
    public void setBannerBackFloorPriceToMax(double price){
        this.floorPrice = price;
        MaxBannerHelper.setBannerBackFloorPriceToMax(this,price);
    }
    public void setLoadBanner(boolean loadBanner) {
        isLoadBanner = loadBanner;
    }
    public boolean isLoadBanner() {
        return isLoadBanner;
    }

    /**
     * Only Facebook ads with revenue of 0 or less get a substitute, which is the floor if it is
     * positive, otherwise the shown banner's eCPM. For example, a floor of 0.5 gives an eCPM of
     * 0.5, while a floor of -1 with a shown eCPM of 0.3 gives 0.3. Other networks keep their
     * reported revenue even when it is 0.
     */
    public void setEcpm(@NonNull MaxAd ad){
        double ecpm = ad.getRevenue();
        if (ecpm<=0&& "facebook".equalsIgnoreCase(ad.getNetworkName())){
            if (floorPrice>0){
                ecpm =floorPrice;
            }else {
                ecpm =currentShowBannerEcpm;
            }
            isMetaErrorPrice = true;
        }else {
            isMetaErrorPrice = false;
        }
        this.ecpm = ecpm;
    }
    public double getEcpm() {
        return ecpm;
    }
    public boolean isMetaErrorPrice() {
        return isMetaErrorPrice;
    }

    //ecpm
    public void setCurrentShowBannerEcpm(double currentShowBannerEcpm) {
        this.currentShowBannerEcpm = currentShowBannerEcpm;
    }
    public double getCurrentShowBannerEcpm() {
        return currentShowBannerEcpm;
    }


    public void setmBannerLoadName(String mBannerLoadName) {
        this.mBannerLoadName = mBannerLoadName;
    }
    public String getmBannerLoadName() {
        return mBannerLoadName;
    }

    //creativeId
    public String getCreativeId() {
        return creativeId;
    }
    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    //展示类型
    public int getShowType() {
        return showType;
    }
    public void setShowType(int showType) {
        this.showType = showType;
    }

    //开始时间
    public double getBannerStartTime() {
        return bannerStartTime;
    }
    public void setBannerStartTime(double bannerStartTime) {
        this.bannerStartTime = bannerStartTime;
    }

    //是否已经展示回调
    public boolean isBannerShowCallback() {
        return isBannerShowCallback;
    }
    public void setBannerShowCallback(boolean bannerShowCallback) {
        isBannerShowCallback = bannerShowCallback;
    }


    public boolean isBannerRevenueCallback() {
        return isBannerRevenueCallback;
    }
    public void setBannerRevenueCallback(boolean bannerRevenueCallback) {
        isBannerRevenueCallback = bannerRevenueCallback;
    }

    //探索banner类型设置
    public void setExploreBanner(boolean exploreBanner) {
        isExploreBanner = exploreBanner;
    }
    public boolean isExploreBanner() {
        return isExploreBanner;
    }

    public void setBannerRequestListener(BannerRequestListener bannerRequestListener) {
        this.bannerRequestListener = bannerRequestListener;
    }

    /**
     * Needs the bannerConfig passed to the constructor. skipOutTime is multiplied by 1000 to give
     * the timeout in milliseconds, and the timeout is armed before loadAd starts.
     */
    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.LogDByDebug(" load Banner loadRunnable "+getPlatId());
            bannerStartTime = System.currentTimeMillis();
            postTimeOutRunnable((double)bannerConfig.skipOutTime*1000);
            loadAd();
        }
    };
    /**
     * Does nothing when no listener has been set.
     */
    private final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerRequestListener!=null){
                bannerRequestListener.requestTimeOut();
            }
        }
    };
    /**
     * The bannerConfig kept here is read by loadRunnable each time it computes the timeout.
     */
    public MaxJhBannerView(String adUnitId, Context context, @NonNull AdConfig2 bannerConfig, MaxAdViewConfiguration bannerAdConfiguration) {
        super(adUnitId, bannerAdConfiguration);
        this.bannerConfig = bannerConfig;
    }

    @Override
    public String toString() {
        return "MaxJhBannerView{" +
                ", platId=" + platId +
                ", floorPrice=" + floorPrice +
                ", isLoadBanner=" + isLoadBanner +
                ", requestFailureCount=" + requestFailureCount +
                ", isMetaErrorPrice=" + isMetaErrorPrice +
                ", ecpm=" + ecpm +
                ", currentShowBannerEcpm=" + currentShowBannerEcpm +
                ", mBannerLoadName='" + mBannerLoadName + '\'' +
                ", creativeId='" + creativeId + '\'' +
                ", showType=" + showType +
                '}';
    }
    /**
     * Callback that postTimeOutRunnable's timer triggers when a load has not been cancelled in
     * time.
     */
    public interface BannerRequestListener {
        void requestTimeOut();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports the touch to SafeDK under the AppLovin package name, then returns the normal
        // dispatch result unchanged.
        DetectTouchUtils.viewOnTouch("com.applovin", this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (false) {
            int width = 0;
            int height = 0;
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }

    }
}
