package io.bidmachine.rendering.model;

/**
 * Screen orientation a rendered view asks for.
 */
public enum Orientation {
    PORTRAIT,
    LANDSCAPE
}
