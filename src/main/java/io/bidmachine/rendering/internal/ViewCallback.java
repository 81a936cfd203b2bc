package io.bidmachine.rendering.internal;

/**
 * Told when a rendered view is ready.
 */
public interface ViewCallback {
    void notifyReady();
}
