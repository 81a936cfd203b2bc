/*
 * Callbacks that each receive the reporting DisplayAdapterBase, covering load success or failure,
 * click, close, show and bid price.
 */
package ad.callback;

import com.ads.adapters.DisplayAdapterBase;

public interface DisplayAdapterListener {

    void onReceiveAdSuccess(DisplayAdapterBase baseAdAdapter);

    void onReceiveAdFailed(DisplayAdapterBase baseAdAdapter, String error);

    void onClickAd(DisplayAdapterBase baseAdAdapter);

    void onCloseAd(DisplayAdapterBase baseAdAdapter);

    void onShowAd(DisplayAdapterBase baseAdAdapter);

    void onBidPrice(DisplayAdapterBase baseAdAdapter);

}
