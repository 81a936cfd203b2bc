/*
 * Callbacks that each receive the reporting BaseAdAdapter, covering load results, click, close,
 * show and bid price.
 */
package ad.callback;

import com.ads.adapters.BaseAdAdapter;

public interface BaseAdAdapterListener {

    void onReceiveAdSuccess(BaseAdAdapter baseAdAdapter);

    void onReceiveAdFailed(BaseAdAdapter baseAdAdapter, String error);

    void onClickAd(BaseAdAdapter baseAdAdapter);

    void onCloseAd(BaseAdAdapter baseAdAdapter);

    void onShowAd(BaseAdAdapter baseAdAdapter);

    void onBidPrice(BaseAdAdapter baseAdAdapter);

}
