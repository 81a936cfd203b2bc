/*
 * Holds a single resource string; as a plain class, instances compare by identity.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model

internal class Resource(val resource: String)
