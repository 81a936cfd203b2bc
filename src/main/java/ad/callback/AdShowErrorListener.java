/*
 * Same six callbacks as AdDisplayErrorListener, under another interface name.
 */
package ad.callback;

public interface AdShowErrorListener {

    void onCloseAd();

    void onReceiveAdSuccess();

    void onClickAd();

    void onShowAd();

    void onShowAdError(String error);

    void onReceiveAdFailed(String error);
}
