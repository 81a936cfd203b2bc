/*
 * Shows an OpenRTB banner by rendering the bid's ad markup in a WebView. onBidResult keeps the
 * markup and reports a share-adjusted price, and startRequestAd creates the WebView and reports
 * success 500 ms after it exists. startShowAd attaches the view and loads the HTML, and the first
 * view-show callback fires the display notice with the burl. isReleased, set by
 * onFinishClearCache, is checked by the creation callback, the delayed success, the request and
 * the show, so late work stops after release.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.common.common.utils.CommonStringUtil;
import com.jh.utils.BidPriceUtil;
import com.jh.utils.LogUtil;

import java.util.Map;

import bid.BidRequest;
import bid.BidResult;
import ad.callback.ExploreAdListener;
import config.AdBidConfig;
import config.AdViewConfig;
import executor.ThreadPoolRunner;
import webview.WebViewHelper;

public class OrtbS2sBannerAdapter extends BannerAdapterBase {

    private static final String TAG = "------Ortb S2S banner ";
    public static final int ADPLAT_S2S_ID = 1;

    private WebView mWebView;
    /**
     * Ad markup from the last bid; while empty, startRequestAd returns false and startShowAd loads
     * nothing.
     */
    private String html = "";

    private BidResult resultBidder;
    /**
     * Set only in onFinishClearCache and never reset in this class; volatile because the
     * asynchronous callbacks read it.
     */
    private volatile boolean isReleased;

    public OrtbS2sBannerAdapter(ViewGroup viewGroup, Context context, AdViewConfig viewConfig, AdBidConfig adzConfig, ExploreAdListener adListener) {
        super(viewGroup, context, viewConfig, adzConfig, adListener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + TAG;
        LogUtil.LogDByDebug(tag + msg);
    }

    /**
     * Reports the burl with the raw bid price; does nothing once onFinishClearCache has cleared
     * resultBidder.
     */
    private void receiveBidShow() {
        if (resultBidder != null) {
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        html = bidResult.getAdm();
        this.resultBidder = bidResult;
        // Unescapes quoted markup, so <a href=\"x\"> becomes <a href="x">.
        html = html.replace("\\\"", "\"");
        // The price is adjusted by sharePercent through BidPriceUtil, and receiveBidResult adjusts
        // the same bid price again with getReceiveBidPrice.
        notifyBidPrice(BidPriceUtil.getInstance().getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent));
    }

    @Override
    public void onFinishClearCache() {
        isReleased = true;
        // The field is cleared before destroying, so a pending delayed success sees mWebView no
        // longer matching its own WebView and stays silent.
        WebView webView = mWebView;
        mWebView = null;
        html = "";
        resultBidder = null;
        WebViewHelper.destroyWebView(webView);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");
        // platId carries the platform type as text, and the request asks for OpenRTB with material
        // type 1.
        return new BidRequest().setPlatId(adPlatConfig.platType + "")
                .setAdzTag(CommonStringUtil.intToString(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType).setzKey(adzConfig.adzCode)
                .setOpenRtb(1).setMaterialType(1).setIdVal(adPlatConfig.adIdVals);
    }

    @Override
    public void receiveBidResult(boolean isWin, double outerPrice, String lossNotice, Map<String, Object> ext) {
        super.receiveBidResult(isWin, outerPrice, lossNotice, ext);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(),
                BidPriceUtil.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent), lossNotice);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (isReleased || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (TextUtils.isEmpty(html)) {
            return false;
        }
        // Creation is asynchronous; the HTML is not loaded here, only when the ad is shown.
        WebViewHelper.createWebView(ctx, new WebViewHelper.AdViewListener() {
            @Override
            public void onViewClick() {
                log("onViewClick ");
                notifyClickAd();
            }

            @Override
            public void onViewShow() {
                log("onViewShow ");
                notifyShowAd();
                receiveBidShow();
            }
        }, new WebViewHelper.WebViewCreateListener() {
            @Override
            public void onWebViewCreated(WebView webView) {
                // Release happened while the WebView was being built, so it is destroyed instead
                // of kept.
                if (isReleased) {
                    WebViewHelper.destroyWebView(webView);
                    return;
                }
                mWebView = webView;
                // Success is reported 500 ms later, and skipped if the adapter was released or a
                // newer WebView replaced this one in the meantime.
                ThreadPoolRunner.mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isReleased || mWebView != webView) {
                            return;
                        }
                        notifyRequestAdSuccess();
                    }
                }, 500);
            }

            @Override
            public void onWebViewCreateFailed(String errorMsg) {
                notifyRequestAdFail(-999, errorMsg);
            }
        });
        return true;
    }


    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (isReleased || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isReleased || mWebView == null) {
                    return;
                }
                if (!TextUtils.isEmpty(html)) {
                    // The view is attached before the HTML loads into it.
                    addAdView(mWebView);
                    WebViewHelper.loadHtml(mWebView, html);
                }
            }
        });
    }
}
