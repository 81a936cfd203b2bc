/*
 * Declares a final class with no fields or methods of its own.
 */
package io.bidmachine.util.gradient;

public final class GradientTextureUtils {
}
