/*
 * Static methods mirroring the FiveAdNativeEventListener callbacks, each taking a listener and a
 * native ad. All six bodies are empty, so no callback reaches the listener and the ad is left
 * unchanged. A caller that depends on load or click notifications must invoke the listener itself.
 */
package ralnenor.listeners;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdNative;
import com.five_corp.ad.FiveAdNativeEventListener;

public final class FiveAdNativeEvents {

    /**
     * With nothing read, a null listener or null ad passes without error.
     */
    public static void notifyLoadSuccess(FiveAdNativeEventListener listener,
                                         @NonNull FiveAdNative nativeAd) {
        // no behavior
    }

    public static void notifyLoadFailure(FiveAdNativeEventListener listener,
                                         @NonNull FiveAdNative nativeAd) {
        // no behavior
    }

    public static void notifyImpression(FiveAdNativeEventListener listener,
                                        @NonNull FiveAdNative nativeAd) {
        // no behavior
    }

    /**
     * No plain play method exists in this set, only play failure.
     */
    public static void notifyPlayFailure(FiveAdNativeEventListener listener,
                                         @NonNull FiveAdNative nativeAd) {
        // no behavior
    }

    public static void notifyClick(FiveAdNativeEventListener listener,
                                   @NonNull FiveAdNative nativeAd) {
        // no behavior
    }

    public static void notifyClose(FiveAdNativeEventListener listener,
                                   @NonNull FiveAdNative nativeAd) {
        // no behavior
    }

}
