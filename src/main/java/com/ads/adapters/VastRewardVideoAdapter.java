/*
 * Plays a VAST video whose markup comes from a server-side bid, and reports bid prices, display
 * and win or loss back through the base adapter. onBidResult must run first: it stores the
 * BidResult, sets the request timeout from online config, and keeps the unescaped ad markup in
 * vastXml. startRequestAd then builds a VastRewardVideo from that markup, wires display, click,
 * close and show-error events, and loads it within the timeout. preLoadBid supplies the outgoing
 * bid request, while receiveBidResult and receiveBidShow forward the bidder's notice URLs with
 * prices.
 */
package com.ads.adapters;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import com.common.common.OnlineConfigHelper;
import com.common.common.utils.CommonStringUtil;
import com.jh.utils.BidPriceUtil;
import com.jh.utils.LogUtil;

import bid.BidRequest;
import bid.BidResult;
import bidutils.BidUtils;
import ad.callback.AdLoadListener;
import config.AdBidConfig;
import config.InterstitialConfig;
import vast.VastLoadListener;
import vast.VastRewardVideo;
import vast.VastVideoListener;

public class VastRewardVideoAdapter extends BaseInterstitialAdapter {
    private static final String TAG = "------Ortb S2S Inter Video ";
    public static final int ADPLAT_S2S_ID = 3;
    /**
     * Built fresh on each startRequestAd; isLoaded and startShowAd read it.
     */
    private VastRewardVideo mVastRewardVideo;
    /**
     * Set by onBidResult; while it is null, receiveBidResult and receiveBidShow send no bid
     * notices.
     */
    private BidResult resultBidder;
    private String vastXml;
    /**
     * VastRewardVideoAdapter 的构造函数
     *
     * @param context
     * @param adPlatCong 平台对应配置
     * @param adzConfig  广告位配置
     * @param adListener 广告回调
     */
    public VastRewardVideoAdapter(Context context, InterstitialConfig adPlatCong, AdBidConfig adzConfig, AdLoadListener adListener) {
        super(context, adPlatCong, adzConfig, adListener);
    }

    /**
     * 是否有广告可显示
     */
    @Override
    public boolean isLoaded() {
        return mVastRewardVideo != null && mVastRewardVideo.isReady();
    }

    /**
     * 请求超时 如果超时执行
     */
    @Override
    public void requestTimeOut() {

    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // vastXml must already hold the markup from onBidResult; the zone type and platform id are
        // passed along with it.
        mVastRewardVideo = new VastRewardVideo(ctx, vastXml, adzConfig.adzType, adPlatConfig.platId);
        mVastRewardVideo.setVideoListener(new VastVideoListener() {
            @Override
            public void onDisplay() {
                log("onDisplay");
                notifyShowAd();
                // A display sends both the show notification and the bidder's burl notice with the
                // bid price.
                receiveBidShow();
            }

            @Override
            public void onClick() {
                log("click");
                notifyClickAd();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onClose() {
                log(" onClose");
                notifyCloseAd();
            }

            @Override
            public void onShowError() {
                log("onShowError ");
                notifyShowAdError(-999, "");
            }

            @Override
            public void onReward() {
            }
        });

        // The load is bounded by the timeout that onBidResult set through setReqOutTime; a failure
        // is reported with -999 and an empty message.
        mVastRewardVideo.load(new VastLoadListener() {
            @Override
            public void onAdLoad() {
                log(" onAdLoad ");
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdFail() {
                log("onAdFail ");
                notifyRequestAdFail(-999, "");
            }
        }, getReqOutTime());

        return true;
    }

    /**
     * 开启展示广告
     */
    @Override
    public void startShowAd() {
        log("startShowAd ");
        if (mVastRewardVideo != null) {
            mVastRewardVideo.show();
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache ");
        if (null != mVastRewardVideo) {
            mVastRewardVideo.destroy();
        }
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double loseBidPrice, String lossType, Map<String, Object> extParam) {
        super.receiveBidResult(isWinBid, loseBidPrice, lossType, extParam);
        if (resultBidder == null) {
            return;
        }
        // The bid price is converted with sharePercent before the win or loss notice, carrying the
        // nurl and lurl, is sent.
        double price = BidPriceUtil.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent);
        notifyDisplayWinner(isWinBid, resultBidder.getNurl(), resultBidder.getLurl(), price, lossType);
    }

    private void receiveBidShow () {
        if (resultBidder != null) {
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }

    /**
     * 返回竞价结果
     * @param currentBidResult
     */
    @Override
    public void onBidResult(BidResult currentBidResult) {
        log("onBidResult ");
        resultBidder = currentBidResult;
        // 在线参数配置的请求超时（秒），无效时使用默认值
        String onlineConfigParams = OnlineConfigHelper.getOnlineConfigParams("algorix_request_time");
        int nReqTimeOut;
        if (!TextUtils.isEmpty(onlineConfigParams)) {
            try {
                nReqTimeOut = Integer.parseInt(onlineConfigParams);
            } catch (Exception e) {
                nReqTimeOut = 45;
            }
        } else {
            nReqTimeOut = 45;
        }
        // The online value is in seconds, with a floor of 10. For example, "5" gives max(10, 5) =
        // 10 s, or 10000 ms, and an empty or non-numeric value falls back to 45 s, or 45000 ms.
        setReqOutTime(Math.max(10, nReqTimeOut) * 1000);
        vastXml = resultBidder.getAdm();
        // Each backslash followed by a quote in the ad markup is turned into a plain quote before
        // the markup is loaded.
        vastXml = vastXml.replace("\\\"", "\"");
        // The reported bid price comes from getAdRealPrice with sharePercent, which is not the
        // getReceiveBidPrice conversion used for win or loss notices.
        notifyBidPrice(BidPriceUtil.getInstance().getAdRealPrice(currentBidResult.getPrice(), adPlatConfig.sharePercent));
    }

    /**
     * 预先准备buid 信息
     * @return
     */

    @Override
    protected BidRequest preLoadBid () {
        log(" prLoadBid");
        // The request carries the platform type, the platform id as tag, the zone type and code,
        // and the raw id string; the numeric flags are fixed for every request.
        BidRequest bidRequest = new BidRequest()
                .setPlatId("" + adPlatConfig.platType)
                .setAdzTag(CommonStringUtil.valueOf(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(3)
                .setInstl(1)
                .setIdVal(adPlatConfig.adIdVals);
        // The bid floor is set from the zone's custom params together with the configured ad
        // price.
        BidUtils.setBidFloor(adzConfig.customParams,bidRequest,getConfigAdPrice());
        return bidRequest;
    }
}
