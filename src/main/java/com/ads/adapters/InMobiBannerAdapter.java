/*
 * Requests and shows an InMobi banner through the shared banner adapter base. startRequestAd reads
 * a project id and a numeric placement id from the comma-separated config, starts SDK init if it
 * is not ready yet, then builds a 320x50 dp banner inside a centred RelativeLayout on the UI
 * thread and loads it. The shared bannerAdListener turns SDK callbacks into base notifications for
 * load success or failure, click, close and show; in bidding mode the reported price comes from
 * the metadata bid. The two volatile flags let the show notification be sent once both startShowAd
 * has run and the SDK has logged an impression, whichever comes last.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.jh.utils.LogUtil;

import java.util.Map;

import ad.callback.ExploreAdListener;
import config.AdBidConfig;
import config.AdViewConfig;

public class InMobiBannerAdapter extends BannerAdapterBase {
    private InMobiBanner mBanner;
    private Long mPid;
    private RelativeLayout adContainer;
    /**
     * Set by onAdImpression when the impression arrives before startShowAd; the UI-thread Runnable
     * in startShowAd reads it to send the held-back show notification.
     */
    private volatile boolean isNotifyShow = false;
    /**
     * Set by startShowAd and read in onAdImpression to decide whether the show notification can go
     * out at once.
     */
    private volatile boolean startShowBannerAd = false;

    public static final int ADPLAT_ID = 106;
    public static final int ADPLAT_C2S_ID = 850;

    public InMobiBannerAdapter(ViewGroup viewGroup, Context context, AdViewConfig adPlatConfig,
                               AdBidConfig adPlatConfigBid, ExploreAdListener listener) {
        super(viewGroup, context, adPlatConfig, adPlatConfigBid, listener);
    }

    @Override
    public boolean startRequestAd() {
        // Expected form is "projectId,placementId"; for example "abc,1234" gives projectId "abc"
        // and mPid 1234, and any further entries are ignored.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            return false;
        }
        String projectId = adIds[0];
        mPid = Long.parseLong(adIds[1]);
        log("pid : " + mPid);
        if (TextUtils.isEmpty(projectId) || mPid == null) {
            return false;
        }
        // ctx is cast to Activity here and in later calls, so the adapter needs an Activity
        // context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // When the SDK is not ready, this request only starts init and reports failure; a later
        // request after init can load.
        if (!InMobiInitManager.getInstance().isInit()) {
            InMobiInitManager.getInstance().initSDK(ctx, projectId, null);
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBanner = new InMobiBanner(ctx, mPid);
                // With auto refresh off, every load comes from a call to startRequestAd rather
                // than from the SDK on its own.
                mBanner.setEnableAutoRefresh(false);
                mBanner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
                // The listener field is never cleared, so every banner built here gets it.
                if (bannerAdListener != null) {
                    mBanner.setListener(bannerAdListener);
                }
                adContainer = new RelativeLayout(ctx);
                // Sizes are converted from dp, so at density 2.0 the container is 640 by 100
                // pixels.
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(dp2px(320), dp2px(50));
                // The same centred params are used for both the container and the banner inside
                // it.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.setLayoutParams(layoutParams);
                if (mBanner != null) {
                    adContainer.addView(mBanner, layoutParams);
                    if (mBanner != null) {
                        // The outcome of load arrives through bannerAdListener, not as a return
                        // value.
                        mBanner.load();
                    }
                }
            }
        });
        return true;
    }

    private int dp2px(int dp) {
        // Rounds to the nearest pixel: 50 dp at density 2.625 gives 131.25 + 0.5 = 131.75, cast
        // down to 131.
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void startShowAd() {
        log(" startShowAd startShowBannerAd " + startShowBannerAd);
        // The flag is set before the Activity check, so a later impression still notifies at once
        // even if this call returns early.
        startShowBannerAd = true;
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // adContainer is null before a request has built it and after onFinishClearCache,
                // and then nothing is added.
                if (adContainer != null) {
                    addAdView(adContainer);
                    if (isNotifyShow) {
                        notifyShowAd();
                    }
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        // The banner is detached from its container before destroy, and both references are nulled
        // so later show, pause and resume calls do nothing.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
    }


    @Override
    public void onPause() {
        // The pause and resume calls only forward the host's lifecycle to the banner once one
        // exists.
        if (mBanner != null) {
            mBanner.pause();
        }
    }

    @Override
    public void onResume() {
        if (mBanner != null) {
            mBanner.resume();
        }
    }

    private BannerAdEventListener bannerAdListener = new BannerAdEventListener() {

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            log("onAdDismissed");
            notifyCloseAd();
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            log("onAdDisplayed");
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            log("onUserLeftApplication");
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner inMobiBanner,
                                Map<Object, Object> map) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiBanner inMobiBanner,
                                        @NonNull AdMetaInfo adMetaInfo) {
            // The bid divided by 1000.0 is only logged here; a bid of 2500 logs 2.5.
            log( " onAdFetchSuccessful " + (adMetaInfo != null ? adMetaInfo.getBid() / 1000.0 : ""));
        }

        // If the banner is not shown yet, the show notification is deferred to startShowAd.
        @Override
        public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
            log("onAdImpression startShowBannerAd "+startShowBannerAd);
            if (startShowBannerAd) {
                notifyShowAd();
            }else{
                isNotifyShow = true;
            }
        }

        // The ordinal of the SDK status enum serves as the numeric error code passed to the base.
        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner,
                                   InMobiAdRequestStatus inMobiAdRequestStatus) {
            log("onAdLoadFailed: " + inMobiAdRequestStatus.getMessage());
            notifyRequestAdFail(inMobiAdRequestStatus.getStatusCode().ordinal(),
                    inMobiAdRequestStatus.getMessage());
        }

        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            // Results that arrive after the base has flagged a timeout, or after the Activity has
            // begun finishing, are dropped without any notification.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoadSucceeded");
            if (adMetaInfo != null) {
                String creativeId = adMetaInfo.getCreativeID();
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
            }
            // Bidding needs a positive price: a bid of 1500 reports success with ecpm 1.5, while a
            // zero bid or missing metadata reports failure code -999.
            if (isBidding()) {
                if (adMetaInfo != null && adMetaInfo.getBid() > 0) {
                    double ecpm =  adMetaInfo.getBid() / 1000.0;//ecpm
                    log("ecpm:" + ecpm);
                    notifyRequestAdSuccess(ecpm);
                } else {
                    notifyRequestAdFail(-999, "bidding price null");
                }
            } else {
                notifyRequestAdSuccess();
            }
        }

        // Fetch failures are only logged; the base hears about failures through onAdLoadFailed.
        @Override
        public void onAdFetchFailed(@NonNull InMobiBanner inMobiBanner,
                                    @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            log(" onAdFetchFailed inMobiAdRequestStatus " + inMobiAdRequestStatus.getMessage());
        }
    };


    /**
     * Prefixes each message with the platform id and adds "C2S " in bidding mode, so bidding and
     * non-bidding logs can be told apart.
     */
    private void log(String msg) {
        String C2S = "";
        if (isBidding()) {
            C2S = "C2S ";
        }
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Inmobi "+ C2S +"Banner " + msg);
    }
}
