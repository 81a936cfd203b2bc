/*
 * Interstitial callbacks that each receive the reporting InterstitialAdapterBase, covering bid
 * price, click, close, load success or failure with an error text, and show.
 */
package ad.callback;

import com.ads.adapters.InterstitialAdapterBase;

public interface InterstitialAdapterListener {

    void onBidPrice(InterstitialAdapterBase interstitialAdapterBase);

    void onClickAd(InterstitialAdapterBase interstitialAdapterBase);

    void onCloseAd(InterstitialAdapterBase interstitialAdapterBase);

    void onReceiveAdFailed(InterstitialAdapterBase interstitialAdapterBase, String error);

    void onReceiveAdSuccess(InterstitialAdapterBase interstitialAdapterBase);

    void onShowAd(InterstitialAdapterBase interstitialAdapterBase);

}
