/*
 * Base for ad implementations, typed by callback kind and request-parameter kind: subclasses must
 * supply loadAd, while the destroy, pause, mute, shown, closed and prepare hooks do nothing by
 * default and getExtras returns null.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.ContextProvider;
import io.bidmachine.NetworkAdUnit;

import java.util.Map;

public abstract class BaseUnifiedAd<UnifiedAdCallbackType extends UnifiedAdCallback,
        UnifiedAdRequestParamsType extends UnifiedAdRequestParams> {

    /**
     * Receives the context provider, the result callback, the request parameters, the string
     * mediation config and the auction result; it may throw any Throwable, so callers must catch
     * Throwable.
     */
    public abstract void loadAd(@NonNull ContextProvider contextProvider,
                                @NonNull UnifiedAdCallbackType callback,
                                @NonNull UnifiedAdRequestParamsType unifiedAdRequestParams,
                                @NonNull StringRequestParams mediationConfig,
                                @NonNull NetworkAdUnit auctionResult
    ) throws Throwable;


    public void onDestroy() {

    }

    @Nullable
    public Map<String, Object> getExtras() {
        return null;
    }

    public void onPause() {
    }

    public void setMuted(boolean muted) {
    }

    public void onShown() {
    }

    public void onClosed() {
    }

    public void onPrepare() {
    }

}
