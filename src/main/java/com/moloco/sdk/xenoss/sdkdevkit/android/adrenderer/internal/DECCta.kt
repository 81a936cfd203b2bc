/*
 * Nullable text, size, border and colour settings for a call-to-action button; any of them may be
 * absent.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

internal data class DECCta(
    val verticalSpacing: Int?,
    val ctaText: String?,
    val buttonWidth: Int?,

    val fontSize: Int?,

    val border: BorderStyle?,
    val foregroundColor: String?,
    val backgroundColor: String?,
)
