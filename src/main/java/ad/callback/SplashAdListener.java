/*
 * Splash ad callbacks, plus canContinueColdSplash, a yes/no query the listener answers rather than
 * an event.
 */
package ad.callback;

public interface SplashAdListener {

    void onCloseAd();

    void onReceiveAdSuccess();

    void onClickAd();

    void onShowAd();

    void onShowAdFailed(String error);

    void onReceiveAdFailed(String error);

    boolean canContinueColdSplash();
}
