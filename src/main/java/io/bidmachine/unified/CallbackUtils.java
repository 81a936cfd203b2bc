/*
 * Detaches a callback from its delegate by setting that delegate to null.
 */
package io.bidmachine.unified;

public final class CallbackUtils {
    
    public static void resetCallback(UnifiedAdCallback callback) {
        callback.setDelegate(null);
    }
}
