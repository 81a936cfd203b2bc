/*
 * Requests one native ad campaign from the Mintegral SDK, downloads its main image with Volley and
 * assembles a NativeAdContainer from that image plus title, description and call-to-action views.
 * startRequestAd validates the comma-separated id config and SDK state, then loadNatGameAd creates
 * a handler on the UI thread. The handler's listener builds the container once the image arrives,
 * and only then reports success. startShowAd later renders the container into rootView and
 * registers it with the handler for tracking. Closing or clearing destroys the container and
 * cancels any pending image download.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.UserApp;
import com.common.common.utils.DensityUtils;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import adconfig.AdBidConfig;
import adconfig.AdConfigParams;
import ad.callback.AdStatusListener;

/**
 * Mintegral Native 广告
 */
public class MintegralNativeAdapter extends BaseAdAdapter {

    public static final int ADPLAT_ID = 821;// 平台id
    private static final String TAG = "------Mintegral Native ad ";

    /**
     * Positions inside the comma-separated adIdVals string; ONLINE_CONFIG_SIZE is the minimum
     * number of entries startRequestAd accepts.
     */
    private static final int ONLINE_CONFIG_APPID = 0;
    private static final int ONLINE_CONFIG_APPKEY = 1;
    private static final int ONLINE_CONFIG_UNITID = 2;
    private static final int ONLINE_CONFIG_SIZE = 3;

    /**
     * Built only after the image download succeeds; startShowAd needs it to be non-null before
     * rendering.
     */
    private NativeAdContainer natGameAdContainer = null;

    private Campaign campaign;
    /**
     * Kept so onFinishClearCache can cancel a download that is still in flight.
     */
    private ImageRequest mMediaRequest;
    private VolleySingleton mSingleton;

    /**
     * Recreated on each load; it supplies the creative id and later registers the shown layout for
     * click and impression tracking.
     */
    private MBNativeHandler mMBNativeHandler;

    public MintegralNativeAdapter(final RelativeLayout rootView, final Context ctx, AdConfigParams adConfigParams, AdBidConfig adBidConfig,
                                  AdStatusListener adStatusListener) {
        super(rootView, ctx, adConfigParams, adBidConfig, adStatusListener);
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener(){
        // Accepts only the first campaign, and only if it has an app name and an image URL; any
        // other outcome reports failure. Success is not reported here, but once the image request
        // below delivers a bitmap.
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");

            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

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
            final String appName = campaign.getAppName();
            final String description = campaign.getAppDesc();
            // A campaign with no call-to-action text falls back to the label "look".
            final String cta = campaign.getAdCall() == null ? "look" : campaign.getAdCall();


            if (mMBNativeHandler != null) {
                String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            // With no live activity, this returns without notifying success or failure.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            final TextView txtName = new TextView(ctx);
            txtName.setText(appName);

            final TextView txtCta = new TextView(ctx);
            txtCta.setText(cta);

            mSingleton = VolleySingleton.getInstance(UserApp.curApp());
            if (mSingleton != null) {
                mMediaRequest = new ImageRequest(
                        campaign.getImageUrl(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                log(" onResponse " + bitmap);
                                // A bitmap that arrives after the base class has marked the
                                // request as timed out is reported as a failure rather than
                                // building a container.
                                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() || bitmap == null || campaign == null) {
                                    notifyRequestAdFail(-999, " error ");
                                    return;
                                }
                                ImageView imageView = new ImageView(ctx);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageView.setImageBitmap(bitmap);

                                MBAdChoice adChoice = new MBAdChoice(ctx);
                                adChoice.setCampaign(campaign);

                                // With an empty description the builder receives a null
                                // description view.
                                TextView descView = null;
                                if (!TextUtils.isEmpty(description)) {
                                    descView = new TextView(ctx);
                                    descView.setText(description);
                                }

                                RelativeLayout bannerContainer = new RelativeLayout(ctx);
                                natGameAdContainer = new NativeAdContainer.NativeAdContainerBuilder().setNativeAdLayout(bannerContainer).
                                        setTitleView(txtName).setImageView(imageView).setDescView(descView).setActionView(txtCta)
                                        .setDelayAddCloseButton(true).build();
                                notifyRequestAdSuccess();
                            }
                        },
                        (int) (0.15 * DensityUtils.getScreenWidth(ctx)), (int) (0.15 * DensityUtils.getScreenWidth(ctx)),
                        ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                log(" error " + error);
                                notifyRequestAdFail(-999, "onRenderFail");
                            }
                        }) {
                    @Override
                    public String getBizName() {
                        return "";
                    }
                };
                mSingleton.addToRequestQueue(mMediaRequest);
            } else {
                notifyRequestAdFail(-999, "onRenderFail");
            }

        }

        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError: " + message);
            notifyRequestAdFail(-999, message);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(final List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int adsourceType) {
            log("onLoggingImpression");
            notifyShowAd();
        }
    };

    /**
     * Runs on the UI thread and asks for exactly one ad with video support allowed; the listener
     * is attached before load so no callback is missed.
     */
    private void loadNatGameAd(final String unitId) {
        log("loadNatGameAd");

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitId);
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);

                mMBNativeHandler = new MBNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        if(ctx == null || ((Activity)ctx).isFinishing())
        {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(natGameAdContainer!=null)
                {
                    natGameAdContainer.destory();
                }
                if (mMediaRequest != null) {
                    mMediaRequest.cancel();
                }
            }
        });

    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始 ");
        String adIDs = adPlatConfig.adIdVals;
        String[] ids = adIDs.split(",");
        if (ids.length < ONLINE_CONFIG_SIZE) {
            return false;
        }
        final String appid = ids[ONLINE_CONFIG_APPID];
        final String appkey = ids[ONLINE_CONFIG_APPKEY];
        final String unitid = ids[ONLINE_CONFIG_UNITID];
        log(" unitid: " + unitid);
        if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)){
            return false;
        }
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }
        if (!MintegralSdkManager.getInstance().isInit()) {
        	MintegralSdkManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals, null);
            return false;
        }
        loadNatGameAd(unitid);
        return true;
    }

    @Override
    public void startShowAd(final NativeAdContainer.AdShowParams showParams) {
        log(" startShowAd ");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mMBNativeHandler != null && campaign != null && natGameAdContainer != null){
                    natGameAdContainer.render((Activity) ctx,showParams, new NativeAdContainer.NativeAdRenderListener() {
                        @Override
                        public void close() {
                            log(" close ");
                            onFinishClearCache();
                            notifyCloseAd();
                        }

                        @Override
                        public void onRenderFailure() {
                            log(" onRenderFailure ");
                            notifyShowAdError(-999," onRenderFailure ");
                        }

                        @Override
                        public void onRenderSuccess(NativeAdContainer.NativeAdContainerBuilder builder) {
                            // Registration waits for a successful render so the SDK tracks the
                            // layout the user actually sees.
                            mMBNativeHandler.registerView(natGameAdContainer.builder.getNativeAdLayout(), campaign);
                        }
                    },rootView);
                }

            }
        });


    }

    /**
     * Prefixes each debug message with the platform id and a fixed adapter label.
     */
    private void log(String msg) {
        String tag = adPlatConfig.platId + TAG;
        LogUtil.LogDByDebug(tag + msg);
    }
}
