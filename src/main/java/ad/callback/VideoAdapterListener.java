/*
 * Video ad callbacks that each receive the reporting AdapterBase2, covering load, start,
 * completion, click, close, bid price and a reward with its name.
 */
package ad.callback;

import com.ads.adapters.AdapterBase2;

public interface VideoAdapterListener {

    void onVideoStarted(AdapterBase2 baseAdAdapter);

    void onVideoAdLoaded(AdapterBase2 baseAdAdapter);

    void onVideoAdFailedToLoad(AdapterBase2 baseAdAdapter, String error);

    void onVideoCompleted(AdapterBase2 baseAdAdapter);

    void onVideoAdClicked(AdapterBase2 baseAdAdapter);

    void onVideoAdClosed(AdapterBase2 baseAdAdapter);

    void onVideoRewarded(AdapterBase2 baseAdAdapter, String rewardName);

    void onBidPrice(AdapterBase2 baseAdAdapter);
}
