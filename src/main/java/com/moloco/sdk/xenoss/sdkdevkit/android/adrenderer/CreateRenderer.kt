/*
 * Exposes a factory that builds an AdRendererImpl for the given context.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import android.content.Context

fun <L : AdRendererListener> createRenderer(context: Context): AdRenderer<L>  = AdRendererImpl(context)
