/*
 * Banner callbacks that each receive the reporting BannerAdapterBase2, which lets one listener
 * serve several adapters; also reports a bid price.
 */
package ad.callback;

import com.ads.adapters.BannerAdapterBase2;

public interface BannerAdapterBase2Listener {

    void onReceiveAdSuccess(BannerAdapterBase2 baseAdAdapter);

    void onReceiveAdFailed(BannerAdapterBase2 baseAdAdapter, String error);

    void onClickAd(BannerAdapterBase2 baseAdAdapter);

    void onCloseAd(BannerAdapterBase2 baseAdAdapter);

    void onShowAd(BannerAdapterBase2 baseAdAdapter);

    void onBidPrice(BannerAdapterBase2 baseAdAdapter);

}
