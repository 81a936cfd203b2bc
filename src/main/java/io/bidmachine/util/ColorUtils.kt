/*
 * Builds and inspects ARGB color ints from float channels in 0..1. On Android O and above it uses
 * the float overloads of Color; below that it converts each channel with toColorChannel and packs
 * the bytes by hand. Linear and bilinear blending run every channel through MathUtils.lerp and
 * hand the results to color(), which picks argb or rgb depending on whether alpha was blended.
 * Pixel averaging samples an array at a fixed stride. Hex parsing returns null instead of
 * throwing.
 */
package io.bidmachine.util

import android.graphics.Color
import android.os.Build

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.annotation.Size

import kotlin.math.sqrt

public object ColorUtils {

    @ColorInt
    public fun rgb(
        @FloatRange(0.0, 1.0) red: Float,
        @FloatRange(0.0, 1.0) green: Float,
        @FloatRange(0.0, 1.0) blue: Float,
    ): Int {
        // Below O, each channel goes into its own byte, and the top byte is a fixed opaque alpha
        // of 0xFF.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Color.rgb(red, green, blue)
        } else {
            val redInt = red.toColorChannel()
            val greenInt = green.toColorChannel()
            val blueInt = blue.toColorChannel()
            (0xFF shl 24) or (redInt shl 16) or (greenInt shl 8) or blueInt
        }
    }

    @ColorInt
    public fun color(
        @FloatRange(0.0, 1.0) red: Float,
        @FloatRange(0.0, 1.0) green: Float,
        @FloatRange(0.0, 1.0) blue: Float,
        @FloatRange(0.0, 1.0) alpha: Float?,
    ): Int {
        // A null alpha gives an opaque color through rgb; otherwise argb packs the given alpha.
        return if (alpha != null) {
            argb(alpha, red, green, blue)
        } else {
            rgb(red, green, blue)
        }
    }

    @ColorInt
    public fun argb(
        @FloatRange(0.0, 1.0) alpha: Float,
        @FloatRange(0.0, 1.0) red: Float,
        @FloatRange(0.0, 1.0) green: Float,
        @FloatRange(0.0, 1.0) blue: Float,
    ): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Color.argb(alpha, red, green, blue)
        } else {
            // This uses the same packing as rgb, except that the top byte comes from alpha instead
            // of a fixed 0xFF.
            val alphaInt = alpha.toColorChannel()
            val redInt = red.toColorChannel()
            val greenInt = green.toColorChannel()
            val blueInt = blue.toColorChannel()
            (alphaInt shl 24) or (redInt shl 16) or (greenInt shl 8) or blueInt
        }
    }

    @JvmStatic
    public fun alpha(
        color: Int,
    ): Int {
        return Color.alpha(color)
    }

    @JvmStatic
    public fun red(
        color: Int,
    ): Int {
        return Color.red(color)
    }

    @FloatRange(0.0, 1.0)
    @JvmStatic
    public fun redFraction(
        color: Int,
    ): Float {
        return red(color).normalizeOf(255f)
    }

    @JvmStatic
    public fun green(
        color: Int,
    ): Int {
        return Color.green(color)
    }

    @FloatRange(0.0, 1.0)
    @JvmStatic
    public fun greenFraction(
        color: Int,
    ): Float {
        return green(color).normalizeOf(255f)
    }

    @JvmStatic
    public fun blue(
        color: Int,
    ): Int {
        return Color.blue(color)
    }

    @FloatRange(0.0, 1.0)
    @JvmStatic
    public fun blueFraction(
        color: Int,
    ): Float {
        return blue(color).normalizeOf(255f)
    }

    @Suppress("SameParameterValue")
    @FloatRange(0.0, 1.0)
    @JvmStatic
    public fun roundAlpha(
        color: Int,
        accuracy: Float,
    ): Float {
        return alpha(color).leavesSignificantStep(255f, accuracy)
    }

    @FloatRange(0.0, 1.0)
    public fun colorDistance(
        @ColorInt color1: Int,
        @ColorInt color2: Int,
    ): Float {
        // This is the Euclidean distance over the red, green and blue components; alpha is
        // ignored.
        val deltaRed = color1.redComponent() - color2.redComponent()
        val deltaGreen = color1.greenComponent() - color2.greenComponent()
        val deltaBlue = color1.blueComponent() - color2.blueComponent()
        return sqrt(
            (deltaRed * deltaRed) + (deltaGreen * deltaGreen) + (deltaBlue * deltaBlue)
        )
    }

    @ColorInt
    public fun interpolateColor(
        @ColorInt color1: Int,
        @ColorInt color2: Int,
        @FloatRange(0.0, 1.0) ratio: Float,
        withAlpha: Boolean,
    ): Int {
        // Alpha is blended only when withAlpha is true; otherwise a stays null and color() yields
        // an opaque result. Ratio 0 gives color1's components and ratio 1 gives color2's.
        val a = if (withAlpha) MathUtils.lerp(
            start = color1.alphaComponent(),
            end = color2.alphaComponent(),
            fraction = ratio,
        ) else null
        val r = MathUtils.lerp(
            start = color1.redComponent(),
            end = color2.redComponent(),
            fraction = ratio,
        )
        val g = MathUtils.lerp(
            start = color1.greenComponent(),
            end = color2.greenComponent(),
            fraction = ratio,
        )
        val b = MathUtils.lerp(
            start = color1.blueComponent(),
            end = color2.blueComponent(),
            fraction = ratio,
        )
        return color(
            red = r,
            green = g,
            blue = b,
            alpha = a,
        )
    }

    @ColorInt
    public fun bilinearInterpolate(
        @ColorInt color00: Int,
        @ColorInt color10: Int,
        @ColorInt color01: Int,
        @ColorInt color11: Int,
        @FloatRange(0.0, 1.0) xRatio: Float,
        @FloatRange(0.0, 1.0) yRatio: Float,
        withAlpha: Boolean,
    ): Int {
        // First do the linear interpolation along the x axis
        val interX0 = interpolateColor(color00, color10, xRatio, withAlpha)
        // interX0 blends the two y=0 corners and interX1 the two y=1 corners at xRatio. The final
        // call blends those two results at yRatio, so each suffix reads as x, then y.
        val interX1 = interpolateColor(color01, color11, xRatio, withAlpha)
        // Then do the linear interpolation along the y axis
        return interpolateColor(interX0, interX1, yRatio, withAlpha)
    }

    @JvmStatic
    public fun parseArgbHex(colorHex: String?): Int? {
        if (colorHex.isNullOrEmpty()) {
            return null
        }
        // Only a nine-character string starting with '#' is reordered; for example, "#11223344"
        // becomes "#44112233". Anything else is passed through unchanged, and any parse failure
        // yields null.
        return try {
            // Moves the trailing alpha of "#RRGGBBAA" to the front
            val hex = if (colorHex[0] == '#' && colorHex.length == 9) {
                "#" + colorHex.substring(7, 9) + colorHex.substring(1, 7)
            } else {
                colorHex
            }
            Color.parseColor(hex)
        } catch (_: Throwable) {
            null
        }
    }

    @JvmStatic
    public fun parseColorSafe(colorHex: String?): Int? {
        if (colorHex.isNullOrEmpty()) {
            return null
        }
        return try {
            // Unlike parseArgbHex, the string is parsed as given, so a nine-character value is
            // read as #AARRGGBB.
            Color.parseColor(colorHex)
        } catch (_: Throwable) {
            null
        }
    }

    @ColorInt
    public fun averageColor(
        pixels: IntArray,
        withAlpha: Boolean,
        @Size(min = 1) step: Int,
    ): Int {
        val channels = if (withAlpha) 4 else 3
        // Format: r, g, b, alpha
        val totals = FloatArray(channels)
        var count = 0L
        val maxIndex = pixels.size - 1
        // Every step-th pixel from index 0 is sampled. For example, 10 pixels with step 3 read
        // indices 0, 3, 6 and 9, so count is 4.
        for (index in 0..maxIndex step step) {
            val pixel = pixels[index]
            totals[0] += pixel.redComponent()
            totals[1] += pixel.greenComponent()
            totals[2] += pixel.blueComponent()
            if (channels > 3) {
                totals[3] += pixel.alphaComponent()
            }
            count++
        }
        // totals has a fourth slot only when withAlpha is true, so otherwise getOrNull(3) is null
        // and the average comes out opaque.
        return color(
            red = totals[0] / count,
            green = totals[1] / count,
            blue = totals[2] / count,
            alpha = totals.getOrNull(3)?.let { it / count },
        )
    }

}
