/*
 * Holds two optional settings, both null when not supplied.
 */
package com.moloco.sdk.updateconfig

data class UpdateConfig(
    val postAnalyticsUrl: String? = null,
    val requestPeriodSeconds: Long? = null,
)
