package io.bidmachine.rendering.ad.fullscreen

import io.bidmachine.rendering.ad.AdListener

/**
 * The AdListener contract specialised to FullScreenAd as event source.
 */
internal interface FullScreenAdListener : AdListener<FullScreenAd>
