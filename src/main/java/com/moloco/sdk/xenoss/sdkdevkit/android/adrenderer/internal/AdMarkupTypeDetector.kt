/*
 * Sorts raw ad markup into VAST, MRAID or static by case-insensitive substring checks.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdMarkupType

internal object AdMarkupTypeDetector {
    fun isVast(adm: String): Boolean {
        return adm.contains("<VAST", ignoreCase = true)
    }

    fun isMraid(adm: String): Boolean {
        return adm.contains("mraid.js", ignoreCase = true)
    }

    /**
     * VAST is checked first, so markup containing both "<VAST" and "mraid.js" is classified as
     * VAST.
     */
    fun classify(adm: String): AdMarkupType = when {
        isVast(adm) -> AdMarkupType.VAST
        isMraid(adm) -> AdMarkupType.MRAID
        else -> AdMarkupType.STATIC
    }
}
