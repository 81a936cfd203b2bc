/*
 * Callback set for ad load, display, click and close events, including display errors.
 */
package ad.callback;

public interface AdDisplayErrorListener {

    void onCloseAd();

    void onReceiveAdSuccess();

    void onClickAd();

    void onShowAd();

    void onShowAdError(String error);

    void onReceiveAdFailed(String error);
}
