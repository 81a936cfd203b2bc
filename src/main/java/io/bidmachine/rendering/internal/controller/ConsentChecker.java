package io.bidmachine.rendering.internal.controller;

/**
 * Listener that a ViewGroupHost is given through setListener.
 */
public interface ConsentChecker {
}
