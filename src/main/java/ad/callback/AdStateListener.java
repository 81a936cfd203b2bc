/*
 * Five ad lifecycle callbacks: click, load success or failure, close, show.
 */
package ad.callback;

public interface AdStateListener {
    void onClickAd();
    void onReceiveAdSuccess();
    void onCloseAd();
    void onShowAd();
    void onReceiveAdFailed(String error);
}
