/*
 * Wraps an AdView with an AdStateMachine and relays the view's events to a FullScreenAdListener.
 * Events arrive through the inner ViewListener, which load installs, so nothing reaches the
 * listener until load has passed its state check. Most events first query the state machine
 * (canShow, canNotify, canStart and so on) and are dropped if refused. Accepted events are posted
 * with UiUtils.postRunnable, so the listener is called later, not inside the view's callback. The
 * companion helpers read the listener only when the posted runnable runs, so setListener between
 * posting and running changes who receives it.
 */
package io.bidmachine.rendering.ad.fullscreen

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import io.bidmachine.rendering.ad.view.AdView
import io.bidmachine.rendering.ad.view.AdViewListener
import io.bidmachine.rendering.internal.state.AdState
import io.bidmachine.rendering.internal.state.AdStateMachine
import io.bidmachine.rendering.model.AdError
import io.bidmachine.rendering.model.AdParams
import io.bidmachine.rendering.model.BrokenCreativeEvent
import io.bidmachine.rendering.model.PrivacySheetParams
import io.bidmachine.util.Message
import io.bidmachine.util.SystemComponent
import io.bidmachine.util.UiUtils
import io.bidmachine.util.viewabilitytracker.model.ViewabilityEvent

internal class FullScreenAd(context: Context, adParams: AdParams) {

    private val state: AdState = AdStateMachine("FullScreenAd")
    /**
     * The view gets the application context rather than the one passed in, so an Activity given
     * here is not handed to the view.
     */
    private val adView: AdView = AdView(context.applicationContext, adParams)
    /**
     * Every notify helper uses a safe call, so with no listener set the posted events do nothing.
     */
    private var listener: FullScreenAdListener? = null;

    fun isLoaded(): Boolean =
        state.isLoaded()

    fun isReady(): Boolean =
        state.isReady()

    /**
     * Unlike isLoaded and isReady, this asks the view rather than the state machine.
     */
    fun isShown(): Boolean =
        adView.isAdShown()

    fun setWatermark(drawable: Drawable?) {
        adView.setWatermark(drawable)
    }

    fun load() {
        // When the state refuses loading, neither the listener is installed nor the view loaded,
        // so such a call is ignored.
        if (!state.canLoad()) return

        // Installed before load so callbacks raised during loading are received.
        adView.setAdViewListener(ViewListener())
        adView.load()
    }

    fun attachToActivity(activity: Activity) {
        adView.attach(activity)
    }

    fun show(context: Context) {
        // A show before loading fails through onAdErrorDetail, posted like other events, instead
        // of throwing.
        if (!isLoaded()) {
            notifyError(AdError("FullScreenAd not loaded"))
            return
        }

        FullScreenAdPresenter.present(this, context)
    }

    fun destroy() {
        // The state is marked destroyed before the view is torn down, so the isDestroyed checks in
        // postBrokenCreative and postViewability drop events arriving afterwards.
        state.destroy()
        adView.destroy()
    }

    fun setListener(listener: FullScreenAdListener?) {
        this.listener = listener
    }

    /**
     * Each of the three steps runs its own state check and posts on its own, so a refresh can
     * yield a ready event, a shown event, both or neither.
     */
    fun refresh() {
        resetView()
        checkReady()
        scheduleAdShow()
    }

    private fun resetView() =
        adView.reset()

    private fun postBrokenCreative(brokenCreativeEvent: BrokenCreativeEvent) {
        if (state.isDestroyed()) return

        UiUtils.postRunnable { notifyBrokenCreative(this, brokenCreativeEvent) }
    }

    private fun checkReady() {
        // Shares canStart with scheduleStart; the false argument here and true there select which
        // check the state applies.
        if (!state.canStart(false)) return

        UiUtils.postRunnable { notifyAdReady(this) }
    }

    private fun scheduleAdShow() {
        if (!state.canShow()) return

        UiUtils.postRunnable { notifyAdShown(this) }
    }

    private fun scheduleError(error: AdError) {
        // canNotify(false) guards forwarded errors, while scheduleLoadComplete uses
        // canNotify(true) for load completion.
        if (!state.canNotify(false)) return

        UiUtils.postRunnable { notifyAdError(this, error) }
    }

    private fun scheduleLoadComplete() {
        if (!state.canNotify(true)) return

        UiUtils.postRunnable { notifyAdLoaded(this) }
    }

    private fun scheduleExpiry() {
        if (!state.canScheduleExpiry()) return

        UiUtils.postRunnable { notifyAdExpired(this) }
    }

    private fun checkExpiry() {
        // A passing expiry check reports onAdClosed, whereas scheduleExpiry reports onAdExpired.
        if (!state.canExpire()) return

        UiUtils.postRunnable { notifyClosed(this) }
    }

    private fun scheduleStart() {
        if (!state.canStart(true)) return

        UiUtils.postRunnable { notifyStarted(this) }
    }

    private fun openSystemComponent(component: SystemComponent?) {
        // The state is updated without any guard, and the notification is posted regardless of
        // state.
        state.onComponentOpened()

        UiUtils.postRunnable { notifyComponentOpened(this, component) }
    }

    /**
     * No destroyed or state check, so privacy sheet requests are posted even after destroy.
     */
    private fun postPrivacySheet(privacySheetParams: PrivacySheetParams) =
        UiUtils.postRunnable { notifyPrivacySheet(this, privacySheetParams) }

    private fun postViewability(actionEvent: ViewabilityEvent, error: Message?) {
        if (state.isDestroyed()) return

        UiUtils.postRunnable { notifyAdAction(this, actionEvent, error) }
    }

    /**
     * Public and unguarded: used by show and by onAdError, whereas onErrorForward goes through the
     * canNotify(false) check in scheduleError.
     */
    fun notifyError(error: AdError) {
        UiUtils.postRunnable { notifyAdErrorDetail(this, error) }
    }

    /**
     * An inner class so it can call the outer private scheduling methods; load creates a new
     * instance each time it passes its check.
     */
    private inner class ViewListener : AdViewListener {

        override fun onAdLoaded(adView: AdView) {
            scheduleLoadComplete()
        }

        override fun onComponentOpened(adView: AdView, component: SystemComponent?) {
            openSystemComponent(component)
        }

        override fun onAdReadyCheck(adView: AdView) {
            checkReady()
        }

        override fun onAdError(adView: AdView, error: AdError) {
            notifyError(error)
        }

        override fun onErrorForward(adView: AdView, error: AdError) {
            scheduleError(error)
        }

        override fun onBrokenCreative(adView: AdView, brokenCreativeEvent: BrokenCreativeEvent) {
            postBrokenCreative(brokenCreativeEvent)
        }

        override fun onStartScheduling(adView: AdView) {
            scheduleStart()
        }

        override fun onAdExpired(adView: AdView) {
            scheduleExpiry()
        }

        override fun onRefresh(adView: AdView) {
            // A refresh raised by the view runs the same reset, ready and show sequence as an
            // external refresh call.
            this@FullScreenAd.refresh()
        }

        override fun onExpiryCheck(adView: AdView) {
            checkExpiry()
        }

        override fun onPrivacySheetRequested(adView: AdView, privacySheetParams: PrivacySheetParams) {
            postPrivacySheet(privacySheetParams)
        }

        override fun onViewabilityEvent(adView: AdView, actionEvent: ViewabilityEvent, error: Message?) {
            postViewability(actionEvent, error)
        }
    }

    /**
     * Helpers take the ad explicitly because they run inside posted runnables and must read that
     * ad's current listener.
     */
    companion object {

        private fun notifyAdError(ad: FullScreenAd, error: AdError) =
            ad.listener?.onAdError(ad, error)

        private fun notifyBrokenCreative(
            ad: FullScreenAd,
            brokenCreativeEvent: BrokenCreativeEvent
        ) =
            ad.listener?.onBrokenCreative(ad, brokenCreativeEvent)

        private fun notifyAdReady(ad: FullScreenAd) =
            ad.listener?.onAdReady(ad)

        private fun notifyAdShown(ad: FullScreenAd) =
            ad.listener?.onAdShown(ad)

        private fun notifyStarted(ad: FullScreenAd) =
            ad.listener?.onAdStarted(ad)

        private fun notifyPrivacySheet(
            ad: FullScreenAd,
            privacySheetParams: PrivacySheetParams
        ) =
            ad.listener?.onPrivacySheet(ad, privacySheetParams)

        private fun notifyAdErrorDetail(ad: FullScreenAd, error: AdError) =
            ad.listener?.onAdErrorDetail(ad, error)

        private fun notifyAdAction(
            ad: FullScreenAd,
            event: ViewabilityEvent,
            info: Message?,
        ) =
            ad.listener?.onAdAction(ad, event, info)

        private fun notifyClosed(ad: FullScreenAd) =
            ad.listener?.onAdClosed(ad)

        private fun notifyAdLoaded(ad: FullScreenAd) =
            ad.listener?.onAdLoaded(ad)

        private fun notifyAdExpired(ad: FullScreenAd) =
            ad.listener?.onAdExpired(ad)

        private fun notifyComponentOpened(ad: FullScreenAd, component: SystemComponent?) =
            ad.listener?.onComponentOpened(ad, component)
    }
}
