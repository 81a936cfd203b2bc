/*
 * Banner callbacks that receive the reporting BannerAdapterBase; besides load, click, close, show
 * and bid price, there are two timeout hooks, one for exploring and one for a failure deadline.
 */
package ad.callback;

import com.ads.adapters.BannerAdapterBase;

public interface BannerAdapterListener {

    void onReceiveAdSuccess(BannerAdapterBase baseAdAdapter);

    void onReceiveAdFailed(BannerAdapterBase baseAdAdapter, String error);

    void onClickAd(BannerAdapterBase baseAdAdapter);

    void onCloseAd(BannerAdapterBase baseAdAdapter);

    void onShowAd(BannerAdapterBase baseAdAdapter);

    void onExploreTimeOut(BannerAdapterBase baseAdAdapter);

    void onReceiveAdFailDeadLineTimeOut(BannerAdapterBase baseAdAdapter);

    void onBidPrice(BannerAdapterBase baseAdAdapter);

}
