package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

/**
 * App icon of the DEC: image url, size in dp and an optional border.
 */
internal data class DecAppIcon(
    val url: String?,
    val size: Int?,
    val border: BorderStyle?,
)
