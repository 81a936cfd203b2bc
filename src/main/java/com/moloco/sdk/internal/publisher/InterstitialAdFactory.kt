/*
 * Builds interstitial ads by wrapping a FullscreenAd fixed to the INTERSTITIAL format in
 * InterstitialAdImpl, and maps optional render settings to renderer options. resolveRenderer is
 * not called here. Instead it is handed to FullscreenAd as its renderer factory, so FullscreenAd
 * turns settings into options through it. wrapListener puts a possibly null show listener behind
 * ShowListenerWrapper.
 */
package com.moloco.sdk.internal.publisher

import android.content.Context
import com.moloco.sdk.acm.recorder.MetricsRecorder
import com.moloco.sdk.internal.createRendererOptions
import com.moloco.sdk.internal.defaultRendererOptions
import com.moloco.sdk.internal.ortb.model.RenderSettings
import com.moloco.sdk.internal.services.AppLifecycleTrackerService
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.RendererOptions
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.Watermark
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentHttpRequest

/** Wraps external given [InterstitialAdShowListener] into internal [ShowListenerWrapper] */
fun wrapListener(listener: InterstitialAdShowListener?): InterstitialAdShowListener {
    // A new wrapper is built on each call, so wrapping the same listener twice gives two distinct
    // objects.
    return ShowListenerWrapper(listener)
}

/**
 * The adDataHolder default is evaluated on every call, so callers that omit it each get their own
 * holder rather than a shared one.
 */
fun createInterstitialAd(
    context: Context,
    appLifecycleTrackerService: AppLifecycleTrackerService,
    customUserEventBuilderService: CustomUserEventBuilderService,
    adUnitId: String,
    externalLinkHandler: ExternalLinkHandler,
    persistentHttpRequest: PersistentHttpRequest,
    adDataHolder: AdDataHolder<InterstitialAdShowListener> = AdDataHolder(),
    watermark: Watermark,
    adCreateLoadTimeoutManager: AdCreateLoadTimeoutManager,
    metricsRecorder: MetricsRecorder,
): InterstitialAd {
    // Context, services, handlers and the timeout manager pass through unchanged. Only the format
    // and the renderer factory are fixed here.
    return InterstitialAdImpl(
        FullscreenAd(
            context = context,
            appLifecycleTrackerService = appLifecycleTrackerService,
            customUserEventBuilderService = customUserEventBuilderService,
            adUnitId = adUnitId,
            persistentHttpRequest = persistentHttpRequest,
            externalLinkHandler = externalLinkHandler,
            rendererFactory = ::resolveRenderer,
            adDataHolder = adDataHolder,
            adFormatType = AdFormatType.INTERSTITIAL,
            watermark = watermark,
            adCreateLoadTimeoutManager = adCreateLoadTimeoutManager,
            metricsRecorder = metricsRecorder
        )
    )
}

/** Falls back to the default options when none are given or they cannot be converted. */
fun resolveRenderer(renderSettings: RenderSettings?): RendererOptions {
    return renderSettings?.let { createRendererOptions(it) } ?: defaultRendererOptions()
}
