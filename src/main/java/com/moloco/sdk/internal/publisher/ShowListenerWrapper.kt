/*
 * Forwards all four show callbacks unchanged to one delegate, giving callers a single object that
 * is both an InterstitialAdShowListener and an AdShowListener.
 */
package com.moloco.sdk.internal.publisher

import com.moloco.sdk.publisher.AdShowListener
import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError

/** delegate wrapper */
class ShowListenerWrapper(
    listener: InterstitialAdShowListener?
) : InterstitialAdShowListener, AdShowListener {

    /**
     * Built once at construction from the possibly null listener, and every callback below goes to
     * it.
     */
    private val delegate = createAdShowListener(listener)

    override fun onAdClicked(molocoAd: MolocoAd) {
        delegate.onAdClicked(molocoAd)
    }

    override fun onAdHidden(molocoAd: MolocoAd) {
        delegate.onAdHidden(molocoAd)
    }

    override fun onAdShowFailed(molocoAdError: MolocoAdError) {
        delegate.onAdShowFailed(molocoAdError)
    }

    override fun onAdShowSuccess(molocoAd: MolocoAd) {
        delegate.onAdShowSuccess(molocoAd)
    }
}
