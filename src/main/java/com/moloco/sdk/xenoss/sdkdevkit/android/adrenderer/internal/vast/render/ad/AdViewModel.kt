/*
 * Defines the view model contract for a VAST ad container, which publishes the ad part currently
 * in play as a StateFlow. Each AdPartState variant wraps the view model for one kind of part
 * (linear, companion, DEC or MRAID) together with a last-part flag.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidViewModel
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.UiComponent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.CompanionViewModel
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec.DecViewModel
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.LinearViewModel
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.BaseAdViewModel
import kotlinx.coroutines.flow.StateFlow

/**
 * View model for a VAST ad container.
 */
internal interface AdViewModel : BaseAdViewModel, UiComponent {
    /**
     * Nullable, so collectors must handle having no part as well as each AdPartState subtype.
     */
    val state: StateFlow<AdPartState?>
    /**
     * Observable on its own; every non-null state also carries its own isLastAdPart.
     */
    val isLastPart: StateFlow<Boolean>

    fun skip()

    fun replay()

    fun onClose()

    /**
     * Sealed, so a when over the four subtypes needs no else branch; each subtype passes its
     * isLastAdPart constructor value up to the base.
     */
    sealed class AdPartState(open val isLastAdPart: Boolean) {
        data class LinearState(val viewModel: LinearViewModel, override val isLastAdPart: Boolean) : AdPartState(isLastAdPart) {
            /**
             * Prints Linear rather than the default LinearState; the other three variants follow
             * the same pattern.
             */
            override fun toString(): String = "Linear(viewModel=$viewModel, isLastAdPart=$isLastAdPart)"
        }

        data class CompanionState(val viewModel: CompanionViewModel, override val isLastAdPart: Boolean) : AdPartState(isLastAdPart) {
            override fun toString(): String = "Companion(viewModel=$viewModel, isLastAdPart=$isLastAdPart)"
        }

        data class DecState(val viewModel: DecViewModel, override val isLastAdPart: Boolean) : AdPartState(isLastAdPart) {
            override fun toString(): String = "DEC(viewModel=$viewModel, isLastAdPart=$isLastAdPart)"
        }

        data class MraidState(val viewModel: MraidViewModel, override val isLastAdPart: Boolean) : AdPartState(isLastAdPart) {
            override fun toString(): String = "Mraid(viewModel=$viewModel, isLastAdPart=$isLastAdPart)"
        }
    }
}
