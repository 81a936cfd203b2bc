package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

/**
 * Kind of ad markup, as AdMarkupTypeDetector classifies it.
 */
enum class AdMarkupType {
    VAST,
    MRAID,
    STATIC,
}
