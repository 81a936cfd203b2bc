/*
 * Request parameters for native loads, exposing non-null native-specific request settings.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;

import io.bidmachine.nativead.NativeAdRequestParameters;

public interface NativeRequestParams extends UnifiedAdRequestParams {
    
    @NonNull
    NativeAdRequestParameters getAdRequestParameters();
}
