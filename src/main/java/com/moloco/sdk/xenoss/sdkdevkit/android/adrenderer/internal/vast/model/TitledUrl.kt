/*
 * Pairs a required URL with an optional title; equality is by identity.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model

internal class TitledUrl(
    val title: String?,
    val url: String
)
