/*
 * Callbacks reporting ad load, display, click and close events.
 */
package app.ad.listener;

public interface AdListener {

    void onReceiveAdSuccess();

    void onReceiveAdFailed(String msg);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
