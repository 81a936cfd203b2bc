/*
 * Static methods mirroring the FiveAdVideoRewardEventListener callbacks, seven in all, each taking
 * a listener and a rewarded video ad. Every body is empty. Nothing is delivered to the listener
 * and the ad is not touched, whatever the order or number of calls.
 */
package ralnenor.listeners;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdVideoRewardEventListener;

public final class FiveAdRewardEvents {

    public static void notifyLoadSuccess(FiveAdVideoRewardEventListener listener,
                                         @NonNull FiveAdVideoReward rewardedAd) {
        // no behavior
    }

    public static void notifyLoadFailure(FiveAdVideoRewardEventListener listener,
                                         @NonNull FiveAdVideoReward rewardedAd) {
        // no behavior
    }

    public static void notifyImpression(FiveAdVideoRewardEventListener listener,
                                        @NonNull FiveAdVideoReward rewardedAd) {
        // no behavior
    }

    /**
     * Like the interstitial set, this one separates a play notification from play failure.
     */
    public static void notifyPlay(FiveAdVideoRewardEventListener listener,
                                  @NonNull FiveAdVideoReward rewardedAd) {
        // no behavior
    }

    public static void notifyPlayFailure(FiveAdVideoRewardEventListener listener,
                                         @NonNull FiveAdVideoReward rewardedAd) {
        // no behavior
    }

    public static void notifyClick(FiveAdVideoRewardEventListener listener,
                                   @NonNull FiveAdVideoReward rewardedAd) {
        // no behavior
    }

    /**
     * Close, like every other method here, does not notify the listener. A caller cannot learn
     * through this class that the rewarded ad was dismissed.
     */
    public static void notifyClose(FiveAdVideoRewardEventListener listener,
                                   @NonNull FiveAdVideoReward rewardedAd) {
        // no behavior
    }

}
