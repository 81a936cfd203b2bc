/*
 * Abstract base that keeps the string request parameters passed to its constructor in a private
 * final field.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;

public abstract class UnifiedAdHolder {
    
    @NonNull
    private final StringRequestParams params;
    
    public UnifiedAdHolder(@NonNull StringRequestParams params) {
        this.params = params;
    }
    
}
