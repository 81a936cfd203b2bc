package com.moloco.sdk.internal.publisher

import com.moloco.sdk.internal.ortb.model.Bid
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRendererListener
import kotlinx.coroutines.Job

/** Mutable holder of an ad's renderer, bid, ad data and load state. */
internal class AdRendererState<L: AdRendererListener>(
    var renderer: AdRenderer<L>? = null,

    var bid: Bid? = null,

    var adData: AdData? = null,

    var job: Job? = null,

    var adId: String? = null,

    var adMarkup: String? = null,

    var loaded: Boolean = false,
)
