/*
 * Connects a server-to-server bidding flow to the Moloco native SDK. preLoadBid fetches a bid
 * token and builds the BidRequest. onBidResult stores the payload and price. receiveBidResult
 * reports a loss at once or stores a win for later. startRequestAd creates and loads the native ad
 * from the stored payload, and startShowAd renders the views that load built. Calls must come in
 * that order: startRequestAd returns false until onBidResult has supplied a payload, and the
 * stored win is only sent once rendering succeeds. The payload, bid result and pending-win flags
 * are shared across these steps and reset at each new bid result.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.NativeAd;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bid.BidRequest;
import bid.BidResult;
import config.AdConfigParams;
import config.AdzConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import ad.callback.AdStatusListener;
import report.BurlNotifier;
import tasks.ThreadPoolRunner;

public class MolocoS2SNativeAdapter extends BaseAdAdapter {

    /**
     * 与该渠道 SDK 对接的 adapter 标识
     */
    public static final int ADPLAT_S2S_ID = 416;
    /**
     * Built by renderNativeView after a successful load and rendered by startShowAd; while it is
     * null, startShowAd does nothing.
     */
    private com.jh.view.NativeAdContainer natGameAdContainer;
    private NativeAd nativeAd;
    /**
     * Written inside the bid-token callback and read by the thread waiting on the latch in
     * preLoadBid, so volatile keeps that write visible across threads.
     */
    private volatile String token;
    /**
     * Payload of the latest bid result, handed to nativeAd.load; when it is empty, startRequestAd
     * refuses to request.
     */
    private String mPayload;
    private MediationInfo mediationInfo;
    /**
     * Latest bid result, the source of the nurl, lurl and burl used by the win, loss and
     * impression notices.
     */
    private BidResult resultBidder;
    /* 临时存储待延迟回调的 win 信息（竞胜通知），在渲染成功回调里触发 win*/
    private String pendingWinNurl;
    /* 延时回调价格 */
    private double pendingWinWinnerPrice = 0;
    /* 是否需要在 onRenderSuccess 里延迟回调 win */
    private boolean hasPendingWinNotice = false;
    /* 是否已经发送过 win （避免重复触发发送）*/
    private boolean winNoticeSent = false;


    public MolocoS2SNativeAdapter(RelativeLayout viewGroup, Context context, AdConfigParams configInfo, AdzConfig adpiConfig, AdStatusListener adListener) {
        super(viewGroup, context, configInfo, adpiConfig, adListener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Moloco S2S Native ad ";
        LogUtil.LogDByDebug(tag + msg);
    }

    /**
     * Shared by every load; each failure path reports through notifyRequestAdFail, and on success
     * nativeAd and its assets are checked before any view is built.
     */
    AdLoad.Listener adLoadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            // nativeAd is the field set in the createNativeAd callback, and onFinishClearCache can
            // clear it before the load completes.
            if (nativeAd == null) {
                log("nativeAd null");
                notifyRequestAdFail(-999, "nativeAd null");
                return;
            }

            NativeAd.Assets assets = nativeAd.getAssets();
            if (assets == null) {
                log("assets null");
                notifyRequestAdFail(-999, "assets null");
                return;
            }
            renderNativeView(assets);
        }
    };


    /**
     * 延迟触发竞胜通知（win）：
     * 等广告真正渲染/填充屏幕前再回调。
     * 首次调用会请求 win；后续调用为空操作（幂等）。
     */
    private void notifyBidWinBeforeShow() {
        // The pending fields are cleared and winNoticeSent is set before notifying, so a second
        // call in the same round does nothing; only onBidResult re-arms it.
        if (!winNoticeSent && hasPendingWinNotice) {
            String nurl = pendingWinNurl;
            double price = pendingWinWinnerPrice;
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            winNoticeSent = true;
            // A win carries only the nurl and price; the lurl and reason are passed as null.
            notifyDisplayWinner(true, nurl, null, price, null);
        }
    }

    private void renderNativeView(NativeAd.Assets assets) {
        // A media view or a main image is the one required asset; without either, the request
        // fails with an empty message.
        if (assets.getMediaView() == null && assets.getMainImageUri() == null) {
            notifyRequestAdFail(-999, "");
            return;
        }

        log("getTitle " + assets.getTitle());
        log("getDescription " + assets.getDescription());
        log("getMediaView " + assets.getMediaView());
        log("getIconUri " + assets.getIconUri());
        log("getCallToActionText " + assets.getCallToActionText());
        log("getMainImageUri " + assets.getMainImageUri());
        if (assets.getMainImageUri() != null) {
            log("getMainImageUri String " + assets.getMainImageUri().toString());
        }

        log("getSponsorText " + assets.getSponsorText());
        log("getRating " + assets.getRating());

        RelativeLayout nativeAdLayout = new RelativeLayout(ctx);
        TextView nativeAdTitle = new TextView(ctx);
        nativeAdTitle.setText(assets.getTitle());
        // The description view is created only for non-empty text and otherwise passed to the
        // builder as null.
        TextView nativeAdBody = null;
        if (!TextUtils.isEmpty(assets.getDescription())) {
            nativeAdBody = new TextView(ctx);
            nativeAdBody.setText(assets.getDescription());
        }

        TextView nativeAdCallToAction = new TextView(ctx);
        nativeAdCallToAction.setText(assets.getCallToActionText());

        View nativeAdMedia = assets.getMediaView();

        natGameAdContainer = new NativeAdContainer.NativeAdContainerBuilder()
                .setNativeAdLayout(nativeAdLayout)
                .setTitleView(nativeAdTitle)
                .setDescView(nativeAdBody)
                .setActionView(nativeAdCallToAction)
                .build();

        // The icon is attached after build() through the container's builder, so it is optional
        // and added only when a URI exists.
        if (assets.getIconUri() != null) {
            ImageView adIcon = new ImageView(ctx);
            adIcon.setImageURI(assets.getIconUri());
            adIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            natGameAdContainer.builder.setIconView(adIcon);
        }

        // The media view takes priority over the main image URI; because the check above
        // guarantees one of them, exactly one branch reports success.
        if (nativeAdMedia != null) {
            natGameAdContainer.builder.setImageView(nativeAdMedia);
            notifyRequestAdSuccess();
        } else if (assets.getMainImageUri() != null) {
            ImageView mediaImage = new ImageView(ctx);
            mediaImage.setImageURI(assets.getMainImageUri());
            natGameAdContainer.builder.setImageView(mediaImage);
            notifyRequestAdSuccess();
        }

    }

    /**
     * 广告点击与曝光回调
     */
    NativeAd.InteractionListener interactionListener = new NativeAd.InteractionListener() {
        @Override
        public void onGeneralClickHandled() {
            log("onGeneralClickHandled");
            notifyClickAd();
        }

        /**
         * 广告曝光后回调
         */
        @Override
        public void onImpressionHandled() {
            log("onImpressionHandled");
            notifyShowAd();

            // Without a burl the impression is still reported, but no URL is pinged.
            if (resultBidder == null || TextUtils.isEmpty(resultBidder.getBurl())) {
                return;
            }
            // The burl is read here, not on the pool thread, because resultBidder may be replaced
            // by a newer bid before the task runs.
            final String burl = resultBidder.getBurl();

            ThreadPoolRunner.runOnThreadPool(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(burl)) {
                        BurlNotifier.notifyUrl(burl, 1000);
                    }
                }
            });
        }

    };


    /**
     * 接收竞价结果
     * @param rBidder
     */
    @Override
    public void onBidResult(BidResult rBidder) {
        log(" onBidResult rBidder " + rBidder);
        // Clearing the pending win and resetting winNoticeSent starts a fresh round, so a win
        // stored for an earlier bid can never fire for this one.
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        resultBidder = rBidder;
        mPayload = resultBidder.getPayLoad();
        // The bid price is reported as soon as the result arrives, before any ad is created.
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    /**
     * 广告销毁
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

        // ctx is treated as an Activity; when it is finishing, nothing here is released.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both listeners are dropped before the ad is destroyed; if destroy
                        // throws, the exception is swallowed and nativeAd stays non-null.
                        if (interactionListener != null) {
                            interactionListener = null;
                        }
                        if (adLoadListener != null) {
                            adLoadListener = null;
                        }
                        if (nativeAd != null) {
                            nativeAd.destroy();
                            nativeAd = null;
                        }
                    } catch (Exception e) {
                        return;
                    }


                }
            });
        }

    }

    /**
     * 预加载竞价请求参数
     *
     * @return
     */
    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals holds "appId,placementId"; for "a,b" appId is "a" and pid is "b". Extra entries
        // are ignored, and fewer than two give no request.
        String adIds[] = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        final String appId = adIds[0];
        String pid = adIds[1];
        log(" appid " + appId + " pid " + pid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return null;
        }

        mediationInfo = new MediationInfo("Adv");
        // When the SDK is not yet initialized, initialization is started and this round yields no
        // request.
        if (!MolocoSdkManager.getInstance().isInit()) {
            MolocoSdkManager.getInstance().setMediationInfo(mediationInfo);
            MolocoSdkManager.getInstance().initSDK(ctx, appId, null);
            log(" 初始化 fail ");
            return null;
        }
        // A count of one is released by the token callback, whether it brings a token or an error.
        final CountDownLatch latch = new CountDownLatch(1);
        // A token from an earlier round must not be reused when this round's fetch fails.
        token = null;

        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String bidToken, @Nullable MolocoAdError.ErrorType error) {
                // On error the token stays null, so the empty check below makes this round return
                // null.
                if (error != null) {
                    log("onBidTokenResult errorCode " + error.getErrorCode() + " msg " + error.getDescription());
                } else {
                    token = bidToken;
                }

                if (latch != null) {
                    latch.countDown();
                }
            }
        });

        try {
            log("latch await");
            // The wait in milliseconds comes from the custom param moloco_token_wait_time, parsed
            // with 500 as the second argument. If the wait times out before the callback runs,
            // token is still empty and no request is made.
            latch.await(com.common.common.utils.CommonStringUtil.parseInt(adzConfig.customParams.get("moloco_token_wait_time"), 500), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // The interrupt flag is restored so callers higher up can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
        log("Moloco getBidToken token " + token);
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        // The platId sent is the fixed value 168, while adzTag carries the configured platId; the
        // full adIdVals string goes along as idVal.
        BidRequest bidRequest = new BidRequest()
                .setAppId(appId)
                .setPlacementId(pid)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(com.common.common.utils.CommonStringUtil.intToString(168))
                .setAdzTag(com.common.common.utils.CommonStringUtil.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setMaterialType(2)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double winPrice, String reason, Map<String, Object> map) {
        log(" receiveBidResult " + isWinBid + " price " + winPrice);
        super.receiveBidResult(isWinBid, winPrice, reason, map);

        if (resultBidder == null) {
            return;
        }

        // Only the nurl gets macro substitution; the lurl is passed on unchanged.
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();
        // 替换宏
        if (!TextUtils.isEmpty(nurl) && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            double winPriceBid = 1000.0 * winPrice;
            nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", com.common.common.utils.CommonStringUtil.toStringOrDefault(winPriceBid, ""));
        }

        // A loss is reported at once with the lurl and reason, and any stored win is discarded;
        // winNoticeSent is left as it was.
        if (!isWinBid) {
            //    未竞胜，回调 loss
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, winPrice, reason);
        } else {
            // 已竞胜，延迟通知 win（在渲染成功时触发实际回调）
            if (!winNoticeSent && !hasPendingWinNotice) {
                pendingWinNurl = nurl;
                pendingWinWinnerPrice = winPrice;
                hasPendingWinNotice = true;
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        String adIds[] = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        final String appId = adIds[0];
        String pid = adIds[1];

        // ctx must be an Activity that is not finishing before a request can start.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }

        // Returns true as soon as creation is requested; the outcome arrives later through the
        // create callback and adLoadListener.
        Moloco.createNativeAd(mediationInfo, pid, null, new Function2<NativeAd, MolocoAdError.AdCreateError, Unit>() {
            @Override
            public Unit invoke(NativeAd ad, MolocoAdError.AdCreateError error) {
                if (ad == null) {
                    log("createNativeAd null");
                    notifyRequestAdFail(-999, "createNativeAd null");
                } else {
                    nativeAd = ad;
                    // The interaction listener is attached before load so that clicks and
                    // impressions reach the adapter's notify methods.
                    nativeAd.setInteractionListener(interactionListener);
                    nativeAd.load(mPayload, adLoadListener);
                }
                return Unit.INSTANCE;
            }
        });

        return true;
    }

    /**
     * 显示广告
     *
     * @param showParams
     */
    @Override
    public void startShowAd(com.jh.view.NativeAdContainer.AdShowParams showParams) {
        log(" startShowAd ");

        // View work runs on the UI thread, and only while the Activity is not finishing.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (natGameAdContainer != null) {
                        natGameAdContainer.render((Activity) ctx, showParams, new com.jh.view.NativeAdContainer.NativeAdRenderListener() {
                            @Override
                            public void onRenderSuccess(NativeAdContainer.NativeAdContainerBuilder builder) {
                                log(" onRenderSuccess ");
                                // The stored win notice goes out just before the impression is
                                // passed to the SDK.
                                if (nativeAd != null) {
                                    // 延迟回调竞胜通知（win）：实际广告填充屏幕后
                                    notifyBidWinBeforeShow();
                                    nativeAd.handleImpression();
                                }
                                // Each click view sent back by the container forwards its taps to
                                // the SDK through handleGeneralAdClick.
                                for (View view : builder.getClickView()) {
                                    if (view != null) {
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                log(" handleGeneralAdClick ");
                                                if (nativeAd != null) {
                                                    nativeAd.handleGeneralAdClick();
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onRenderFailure() {
                                log(" onRenderFailure ");
                                notifyShowAdError(-999, " onRenderFailure ");
                            }

                            @Override
                            public void close() {
                                // Closing releases the native ad first, then reports the close.
                                onFinishClearCache();
                                notifyCloseAd();
                            }
                        }, rootView);
                    }
                }
            });

        }
    }


}
