package io.bidmachine.unified;

import androidx.annotation.Nullable;

/**
 * Base of the adapter callbacks; a callback forwards its events to its delegate, and a null
 * delegate clears it.
 */
public interface UnifiedAdCallback {
    void setDelegate(@Nullable UnifiedAdCallback delegate);
}
