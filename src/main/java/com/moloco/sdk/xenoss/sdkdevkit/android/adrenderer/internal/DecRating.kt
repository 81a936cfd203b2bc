package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

/**
 * Star rating of the DEC: the value, the star count and size, and the filled and empty colors as
 * color strings.
 */
internal data class DecRating(
    val rating: Double?,
    val starCount: Int?,
    val starSize: Float?,
    val filledColor: String?,
    val emptyColor: String?,
)
