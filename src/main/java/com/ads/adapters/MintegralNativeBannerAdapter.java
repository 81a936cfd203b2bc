/*
 * Loads one Mintegral native ad and renders it as a banner-style view for the shared banner
 * adapter base. startRequestAd parses "appId,appKey,unitId" from the config, starts SDK init if
 * needed, and otherwise creates an MBNativeHandler on the UI thread asking for a single campaign.
 * The listener checks the first campaign, builds a NativeBannerView from its title, image,
 * description, call-to-action text and AdChoice view, and reports success only after rendering
 * succeeds. startShowAd then registers that view with the handler and adds it centred; the
 * handler's click and impression callbacks become base notifications.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import ad.callback.ExploreAdListener;
import config.AdBidConfig;
import config.AdViewConfig;

public class MintegralNativeBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_ID = 821;

    private MBNativeHandler mMBNativeHandler;
    private Campaign campaign;
    private static final String TAG = "------Mintegral Native Banner ";
    /**
     * The rendered view that startShowAd displays; it is assigned only in onRenderSuccess.
     */
    private NativeBannerView nativeBannerView;
    /**
     * The view currently being rendered, before render success copies it into nativeBannerView.
     */
    private NativeBannerView mNativeBannerView;
    /**
     * Positions inside the comma-separated adIdVals; ONLINE_CONFIG_SIZE is the minimum number of
     * entries.
     */
    private static final int ONLINE_CONFIG_APPID = 0;
    private static final int ONLINE_CONFIG_APPKEY = 1;
    private static final int ONLINE_CONFIG_UNITID = 2;
    private static final int ONLINE_CONFIG_SIZE = 3;

    public MintegralNativeBannerAdapter(ViewGroup viewGroup, Context context, AdViewConfig adPlatConfig,
                                        AdBidConfig adPlatConfigBid, ExploreAdListener listener) {
        super(viewGroup, context, adPlatConfig, adPlatConfigBid, listener);

    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始" );
        // For "a,b,u", appId is "a", appKey is "b" and unitId is "u"; only appId and unitId are
        // checked for emptiness.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < ONLINE_CONFIG_SIZE) {
            return false;
        }
        String appId = adIds[ONLINE_CONFIG_APPID];
        String appKey = adIds[ONLINE_CONFIG_APPKEY];
        String unitId = adIds[ONLINE_CONFIG_UNITID];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if(!MintegralSdkManager.getInstance().isInit()) {
            // The full config string goes to the init manager and this request reports failure; a
            // later request can load once init is done.
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }
        loadBannerAd(unitId);
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd " );
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three are needed, so before a campaign has rendered, or after
                // onFinishClearCache, nothing is shown.
                if (mMBNativeHandler != null && nativeBannerView != null && campaign != null) {
                    // Registering binds the campaign to the view so the SDK can track it; clicks
                    // and impressions return through onAdClick and onLoggingImpression.
                    mMBNativeHandler.registerView(nativeBannerView, campaign);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(nativeBannerView, params);

                }
            }
        });
    }

    private void loadBannerAd(String unitId) {
        log("loadBannerAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitId);
                // ad_num 1 asks for a single campaign, which matches onAdLoaded using only the
                // first entry.
                properties.put("ad_num", 1);
                properties.put("videoSupport", Boolean.TRUE);
                mMBNativeHandler = new MBNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }

        });
    }


    @Override
    public void onFinishClearCache() {
        if (mMBNativeHandler != null) {
            // The listener is detached after release, and the campaign and view references are
            // dropped so a later startShowAd shows nothing.
            mMBNativeHandler.release();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }
        if (nativeBannerView != null) {
            nativeBannerView = null;
        }
        if (campaign != null) {
            campaign = null;
        }

    }



    private NativeListener.NativeAdListener mNativeAdListener  =  new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // A null or empty result counts as a failed load with code -999.
            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            // Only the first campaign is used, and it must have both an app name and an image URL.
            campaign = list.get(0);
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }
            String appName = campaign.getAppName();
            String appDesc = campaign.getAppDesc();
            String adCall = campaign.getAdCall();
            // If the campaign has no call-to-action text, a fixed English label is used instead.
            if (adCall == null) {
                adCall = "look over now";
            }
            if (mMBNativeHandler != null) {
                // The handler's request id is reported as the creative id.
                String creativeId = mMBNativeHandler.getRequestId();
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
            }
            // If the Activity is finishing, the listener returns without notifying the base.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            MBAdChoice mbAdChoice = new MBAdChoice(ctx);
            mbAdChoice.setCampaign(campaign);
            NativeBannerView.NativeBannerViewBuilder builder = new NativeBannerView.NativeBannerViewBuilder();
            // Render type 0 with a fresh RelativeLayout as the layout; the image URL is used as
            // the media source.
            mNativeBannerView = builder.setRenderType(0)
                    .setNativeAdLayout(new RelativeLayout(ctx))
                    .setTitle(appName)
                    .setMediaUrl(campaign.getImageUrl())
                    .setDesc(appDesc)
                    .setCtaText(adCall)
                    .setAdOptionsView(mbAdChoice)
                    .build(ctx);
            mNativeBannerView.render(new NativeBannerView.RenderListener() {
                @Override
                public void onRenderSuccess(NativeBannerView nativeBannerView) {
                    log("onRenderSuccess");
                    // The qualified name is needed because the callback parameter shadows the
                    // field of the same name.
                    MintegralNativeBannerAdapter.this.nativeBannerView = nativeBannerView;
                    notifyRequestAdSuccess();
                }

                @Override
                public void onRenderFail(String msg) {
                    log("onRenderFail: " + msg);
                    // Render failures are reported with code -999 and the renderer's message.
                    notifyRequestAdFail(-999,msg);
                }
            });
        }

        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError: " + message);
            notifyRequestAdFail(-999,message);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int adsourceType) {
            log("onLoggingImpression");
            // The SDK's impression logging is what drives the show notification, not startShowAd.
            notifyShowAd();
        }
    };


    /**
     * Every log line gets the platform id and a fixed adapter tag as its prefix.
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG +msg);
    }
}
