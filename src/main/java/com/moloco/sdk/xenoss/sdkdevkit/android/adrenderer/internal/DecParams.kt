/*
 * Nullable settings for a DEC screen: the app name, CTA and tracking URLs, a font size, and nested
 * CTA, icon and rating styles.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

internal data class DecParams(
    val appName: String?,
    val ctaUrl: String?,
    val ctaTrackingUrl: String?,
    val impressionTrackingUrl: String?,
    val skipToDECTrackingUrl: String?,

    val appNameFontSize: Int?,
    val decCta: DECCta?,
    val decAppIcon: DecAppIcon?,
    val decRating: DecRating?,
) {
    /**
     * Prints "DEC(" where the data-class default would print the class name, with the fields in
     * declaration order.
     */
    override fun toString(): String =
        "DEC(appName=$appName, ctaUrl=$ctaUrl, ctaTrackingUrl=$ctaTrackingUrl, " +
            "impressionTrackingUrl=$impressionTrackingUrl, skipToDECTrackingUrl=$skipToDECTrackingUrl, " +
            "appNameFontSize=$appNameFontSize, decCta=$decCta, decAppIcon=$decAppIcon, decRating=$decRating)"
}
