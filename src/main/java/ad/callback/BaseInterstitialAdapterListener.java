/*
 * Interstitial callbacks that each receive the reporting BaseInterstitialAdapter, covering load
 * success or failure, click, close, show and bid price.
 */
package ad.callback;

import com.ads.adapters.BaseInterstitialAdapter;

public interface BaseInterstitialAdapterListener {

    void onReceiveAdSuccess(BaseInterstitialAdapter adapter);

    void onClickAd(BaseInterstitialAdapter adapter);

    void onCloseAd(BaseInterstitialAdapter adapter);

    void onShowAd(BaseInterstitialAdapter adapter);

    void onBidPrice(BaseInterstitialAdapter adapter);

    void onReceiveAdFailed(BaseInterstitialAdapter adapter, String error);

}
