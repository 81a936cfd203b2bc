/*
 * Callback for fullscreen ads that reports load, close and click events.
 */
package io.bidmachine.unified;

public interface InterstitialCallback extends UnifiedAdCallback {
    void onAdLoaded();
    
    void onAdClosed();
    
    void onAdClicked();
}
