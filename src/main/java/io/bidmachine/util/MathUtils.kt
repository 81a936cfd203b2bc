package io.bidmachine.util

/**
 * Numeric helpers that clamp an int into 0..255 or interpolate linearly between two floats.
 */
public object MathUtils {

    @JvmStatic
    public fun toChannel(value: Int): Int =
        value.coerceIn(0, 255)

    @JvmStatic
    public fun lerp(start: Float, end: Float, fraction: Float): Float =
        start + fraction * (end - start)

}
