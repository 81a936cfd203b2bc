/*
 * Callback set for ad click, close, show and load results.
 */
package ad.callback;

public interface AdEventListener {

    void onClickAd();
    void onCloseAd();
    void onReceiveAdFailed(String error);
    void onReceiveAdSuccess();
    void onShowAd();
}
