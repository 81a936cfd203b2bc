/*
 * Reports screen size, density and orientation for the given Context as a ScreenInfoService.
 * screenInfo combines the metrics from screenMetricsProvider with the x and y dpi read directly
 * from the resources' display metrics. invoke is a deprecated alias for screenInfo.
 */
package com.moloco.sdk.internal.services

import android.content.Context
import android.content.res.Configuration

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.screenMetricsProvider

import kotlin.ReplaceWith

internal class DeviceInfoService(
    private val context: Context,
) : ScreenInfoService {
    @Deprecated("Use screenInfo() instead", ReplaceWith("screenInfo()"))
    override fun invoke(): ScreenInfo = screenInfo()

    override fun screenInfo(): ScreenInfo = context.run {
        val screenMetrics = screenMetricsProvider(this).invoke()
        ScreenInfo(
            screenMetrics.screenWidthPx,
            screenMetrics.screenWidthDp,
            screenMetrics.screenHeightPx,
            screenMetrics.screenHeightDp,
            screenMetrics.density,
            screenMetrics.densityDpi,
            resources.displayMetrics.xdpi,
            resources.displayMetrics.ydpi,
        )
    }

    /**
     * This is read on each call, so it follows the current configuration, and any value other than
     * portrait or landscape maps to UNKNOWN.
     */
    override fun orientation(): ScreenOrientation = when (context.resources.configuration.orientation) {
        Configuration.ORIENTATION_PORTRAIT -> ScreenOrientation.PORTRAIT

        Configuration.ORIENTATION_LANDSCAPE -> ScreenOrientation.LANDSCAPE

        else -> ScreenOrientation.UNKNOWN
    }
}
