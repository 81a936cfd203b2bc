/*
 * Static methods mirroring the FiveAdInterstitialEventListener callbacks, seven in all from load
 * success through close. Each takes the listener and the interstitial ad, and every body is empty.
 * Calling one passes nothing to the listener and leaves the ad untouched, and the order of calls
 * has no effect.
 */
package ralnenor.listeners;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdInterstitialEventListener;

public final class FiveAdInterstitialEvents {

    public static void notifyLoadSuccess(FiveAdInterstitialEventListener listener,
                                         @NonNull FiveAdInterstitial interstitialAd) {
        // no behavior
    }

    public static void notifyLoadFailure(FiveAdInterstitialEventListener listener,
                                         @NonNull FiveAdInterstitial interstitialAd) {
        // no behavior
    }

    public static void notifyImpression(FiveAdInterstitialEventListener listener,
                                        @NonNull FiveAdInterstitial interstitialAd) {
        // no behavior
    }

    /**
     * Besides play failure, this set has a plain play method, which the custom layout and native
     * sets lack.
     */
    public static void notifyPlay(FiveAdInterstitialEventListener listener,
                                  @NonNull FiveAdInterstitial interstitialAd) {
        // no behavior
    }

    public static void notifyPlayFailure(FiveAdInterstitialEventListener listener,
                                         @NonNull FiveAdInterstitial interstitialAd) {
        // no behavior
    }

    public static void notifyClick(FiveAdInterstitialEventListener listener,
                                   @NonNull FiveAdInterstitial interstitialAd) {
        // no behavior
    }

    public static void notifyClose(FiveAdInterstitialEventListener listener,
                                   @NonNull FiveAdInterstitial interstitialAd) {
        // no behavior
    }

}
