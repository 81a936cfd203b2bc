/*
 * Banner load callback that hands over the loaded view, which may be null.
 */
package io.bidmachine.unified;

import android.view.View;

import androidx.annotation.Nullable;

public interface BannerCallback extends UnifiedAdCallback {
    void onAdLoaded(@Nullable View adView);
}
