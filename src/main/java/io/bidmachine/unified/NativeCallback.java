/*
 * Native load callback that hands over the loaded native ad object, which is never null.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;

import io.bidmachine.nativead.NativeAdObject;

public interface NativeCallback extends UnifiedAdCallback {
    
    void onNativeAdLoaded(@NonNull NativeAdObject nativeAdObject);
}
