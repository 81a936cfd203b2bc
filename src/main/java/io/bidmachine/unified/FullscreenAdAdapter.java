/*
 * Fullscreen ad base fixed to InterstitialCallback and RequestParams; subclasses must implement
 * render, which may throw, while setReady and release do nothing by default.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.ContextProvider;
import io.bidmachine.RendererConfiguration;

public abstract class FullscreenAdAdapter extends
        BaseUnifiedAd<InterstitialCallback, RequestParams> {
    
    public void setReady(boolean ready) {
    }
    
    public abstract void render(
            @NonNull ContextProvider contextProvider,
            @NonNull InterstitialCallback callback,
            @Nullable RendererConfiguration rendererConfiguration) throws Throwable;
    
    public void release() {
    }
}
