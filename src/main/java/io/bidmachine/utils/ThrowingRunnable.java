package io.bidmachine.utils;

/**
 * A functional interface, so lambdas that throw checked exceptions fit.
 */
@FunctionalInterface
public interface ThrowingRunnable {
    /**
     * Like {@link Runnable#run()} but also throwing exceptions.
     */
    void run() throws Throwable;
}
