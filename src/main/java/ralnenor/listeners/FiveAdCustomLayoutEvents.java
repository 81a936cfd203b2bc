/*
 * Static methods named after the FiveAdCustomLayoutEventListener callbacks, each taking a listener
 * and a custom layout ad. Every body is empty. A call invokes nothing on the listener and changes
 * nothing on the ad. A caller that needs the listener to see load, impression, click or close
 * events must call it directly.
 */
package ralnenor.listeners;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdCustomLayoutEventListener;

public final class FiveAdCustomLayoutEvents {

    public static void notifyLoadSuccess(FiveAdCustomLayoutEventListener listener,
                                         @NonNull FiveAdCustomLayout customLayoutAd) {
        // no behavior
    }

    public static void notifyLoadFailure(FiveAdCustomLayoutEventListener listener,
                                         @NonNull FiveAdCustomLayout customLayoutAd) {
        // no behavior
    }

    public static void notifyImpression(FiveAdCustomLayoutEventListener listener,
                                        @NonNull FiveAdCustomLayout customLayoutAd) {
        // no behavior
    }

    /**
     * This set has a play-failure method but, unlike the interstitial and reward ones, no plain
     * play method.
     */
    public static void notifyPlayFailure(FiveAdCustomLayoutEventListener listener,
                                         @NonNull FiveAdCustomLayout customLayoutAd) {
        // no behavior
    }

    public static void notifyClick(FiveAdCustomLayoutEventListener listener,
                                   @NonNull FiveAdCustomLayout customLayoutAd) {
        // no behavior
    }

    public static void notifyClose(FiveAdCustomLayoutEventListener listener,
                                   @NonNull FiveAdCustomLayout customLayoutAd) {
        // no behavior
    }

}
