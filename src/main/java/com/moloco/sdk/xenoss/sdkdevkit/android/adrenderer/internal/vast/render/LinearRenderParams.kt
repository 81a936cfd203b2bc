/*
 * Bundles the inputs for rendering one linear VAST part: a downloaded local media file with its
 * network source URL, the optional skip offset, bitrate, click-through URL and icon, and the
 * tracking data.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.SkipOffset
import java.io.File

internal data class LinearRenderParams(
    val skipOffset: SkipOffset?,
    val localMediaResource: File,
    val localMediaResourceBitrate: Int?,
    val networkMediaResource: String,
    val clickThroughUrl: String?,
    val tracking: Tracking,
    val icon: Icon?
) {
    /**
     * Replaces the data-class default only to print the prefix Linear instead of the class name,
     * listing the properties in constructor order.
     */
    override fun toString(): String =
        "Linear(skipOffset=$skipOffset, localMediaResource=$localMediaResource, " +
            "localMediaResourceBitrate=$localMediaResourceBitrate, networkMediaResource=$networkMediaResource, " +
            "clickThroughUrl=$clickThroughUrl, tracking=$tracking, icon=$icon)"
}
