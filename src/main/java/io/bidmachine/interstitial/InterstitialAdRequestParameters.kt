/*
 * Interstitial request parameters reuse the full-screen base and check a placement by returning
 * whatever PlacementUtils.resolvePlacement gives for it.
 */
package io.bidmachine.interstitial

import com.explorestack.protobuf.adcom.Placement
import io.bidmachine.AdPlacementConfig
import io.bidmachine.FullScreenAdRequestParameters
import io.bidmachine.utils.PlacementUtils

internal class InterstitialAdRequestParameters(adPlacementConfig: AdPlacementConfig) :
    FullScreenAdRequestParameters(adPlacementConfig) {

    override fun checkPlacement(placement: Placement) =
        PlacementUtils.resolvePlacement(placement)
}
