/*
 * Adds to BaseUnifiedAd an optional configure step that takes renderer settings, which may be
 * null; the default does nothing, and overrides may throw.
 */
package io.bidmachine.unified;

import androidx.annotation.Nullable;

import io.bidmachine.RendererConfiguration;

public abstract class UnifiedAdAdapter<
        UnifiedAdCallbackType extends UnifiedAdCallback,
        UnifiedAdRequestParamsType extends UnifiedAdRequestParams>
        extends BaseUnifiedAd<UnifiedAdCallbackType, UnifiedAdRequestParamsType> {


    public void configure(@Nullable RendererConfiguration rendererConfiguration) throws Throwable {

    }

}
