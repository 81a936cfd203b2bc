/*
 * Request parameters for banner loads, exposing non-null banner-specific request settings.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;

import io.bidmachine.banner.BannerAdRequestParameters;

public interface BannerRequestParams extends UnifiedAdRequestParams {
    
    @NonNull
    BannerAdRequestParameters getAdRequestParameters();
}
