/*
 * Exposes device and app facts as static members: build fields read straight from
 * android.os.Build, and context-dependent values forwarded to DeviceDetails.
 */
package io.bidmachine.util

import android.content.Context
import android.os.Build

object DeviceInfo2 {

    @JvmStatic
    val buildId: String
        get() = Build.ID

    @JvmStatic
    val manufacturer: String
        get() = Build.MANUFACTURER

    @JvmStatic
    val model: String
        get() = Build.MODEL

    @JvmStatic
    val osVersion: String
        get() = Build.VERSION.RELEASE

    @JvmStatic
    fun getAppName(context: Context) = DeviceDetails.getAppName(context)

    @JvmStatic
    fun getAppVersionName(context: Context) = DeviceDetails.getAppVersionName(context)

    @JvmStatic
    fun getUniqueId(context: Context) = DeviceDetails.getUniqueId(context)

    @JvmStatic
    fun getLimitAdTracking(context: Context) = DeviceDetails.getLimitAdTracking(context)

    @JvmStatic
    fun getDensity(context: Context) = DeviceDetails.getDensity(context)

    @JvmStatic
    fun getCarrierName(context: Context) = DeviceDetails.getCarrierName(context)

    @JvmStatic
    fun isTablet(context: Context): Boolean {
        // A smallest screen width of at least 600 dp counts as a tablet, so 600 dp is a tablet and
        // 599 dp is not; this width does not change with orientation.
        return DeviceDetails.getConfiguration(context).smallestScreenWidthDp >= 600
    }

    @JvmStatic
    fun getDeviceType(context: Context): DeviceType {
        return DeviceDetails.getDeviceType(context)
    }
}
