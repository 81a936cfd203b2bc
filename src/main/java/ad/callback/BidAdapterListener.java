/*
 * Callbacks that each receive the reporting BidAdapterBase, covering click, close, show, load
 * results and bid price.
 */
package ad.callback;

import com.ads.adapters.BidAdapterBase;

public interface BidAdapterListener {

    void onClickAd(BidAdapterBase baseAdBidAdapter);

    void onCloseAd(BidAdapterBase baseAdBidAdapter);

    void onReceiveAdSuccess(BidAdapterBase baseAdBidAdapter);

    void onShowAd(BidAdapterBase baseAdBidAdapter);

    void onBidPrice(BidAdapterBase baseAdBidAdapter);

    void onReceiveAdFailed(BidAdapterBase baseAdBidAdapter, String error);
}
