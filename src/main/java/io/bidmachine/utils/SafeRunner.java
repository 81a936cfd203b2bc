/*
 * Runs execute and routes any Throwable to onError; a Throwable thrown by onError itself is
 * dropped, so nothing escapes.
 */
package io.bidmachine.utils;

import androidx.annotation.CallSuper;

public final class SafeRunner {
    
    @CallSuper
    public static void runSafely(ErrorHandlingRunnable errorHandlingRunnable) {
        try {
            errorHandlingRunnable.execute();
        } catch (Throwable th) {
            try {
                errorHandlingRunnable.onError(th);
            } catch (Throwable ignored) {
            }
        }
    }
}
