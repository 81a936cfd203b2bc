package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

/**
 * Border of a DEC element: gradient colors as color strings and the width in dp.
 */
internal data class BorderStyle(
    val colors: List<String>?,
    val borderWidth: Int?,
)
