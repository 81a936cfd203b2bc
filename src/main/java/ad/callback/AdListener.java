/*
 * Callback set for ad load results, display, clicks and closing.
 */
package ad.callback;

public interface AdListener {

    void onCloseAd();

    void onReceiveAdSuccess();

    void onClickAd();

    void onShowAd();


    void onReceiveAdFailed(String error);
}
