package io.bidmachine.utils;

import androidx.annotation.NonNull;

/**
 * A Runnable that allows to handle thrown exceptions
 * via a special {@code onError} callback method.
 */
public interface ErrorHandlingRunnable extends Runnable {
    /**
     * Like {@link #run()} but also throwing exceptions.
     */
    void execute() throws Throwable;
    
    /**
     * Called when an unexpected Throwable is thrown by {@link #execute()}.
     *
     * @param throwable The Throwable that caused the abnormal
     *                  termination
     */
    void onError(@NonNull Throwable throwable) throws Throwable;
}
