/*
 * Plays a video creative. load() turns the element's resource URLs, or its adm value, into a media
 * source and chooses a player type. It then builds the player on the UI thread and asks the media
 * loader for a playable Uri, which UriLoaderCallback hands to the player to prepare. Lifecycle and
 * mute calls are posted to the UI thread and do nothing while no player exists.
 * PlayerEventListener forwards playback milestones to the optional measurer and the event tracker,
 * and reports readiness and errors to the ad form listener.
 */
package io.bidmachine.rendering.internal.adform.video

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import io.bidmachine.rendering.MediaLoader
import io.bidmachine.rendering.internal.ErrorLogger
import io.bidmachine.rendering.internal.adform.AdFormListener
import io.bidmachine.rendering.internal.adform.BaseAdForm
import io.bidmachine.rendering.internal.adform.video.player.MediaPlayerControl
import io.bidmachine.rendering.internal.adform.video.player.PlayerFactory
import io.bidmachine.rendering.internal.adform.video.player.PlayerListener
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector
import io.bidmachine.rendering.internal.event.EventCallback
import io.bidmachine.rendering.measurer.VideoMeasurer
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.rendering.model.AdError
import io.bidmachine.rendering.model.MediaSource
import io.bidmachine.rendering.model.UrlResourceSource
import io.bidmachine.rendering.utils.UiThreadUtils
import io.bidmachine.util.SystemComponent

/**
 * The measurer may be null; every use of it is null-checked, so measurement is optional.
 */
internal class VideoAdForm(
    context: Context,
    assetsHolder: Any,
    repository: MediaLoader,
    adElementParams: AdElementParams,
    adFormListener: AdFormListener,
    eventCallback: EventCallback,
    brokenCreativeDetector: BrokenCreativeDetector?,
    private val measurer: VideoMeasurer?
) : BaseAdForm(
    context,
    assetsHolder,
    repository,
    adElementParams,
    adFormListener,
    eventCallback,
    brokenCreativeDetector
) {

    /**
     * Set only after the player is created, its listener attached and the measurer notified;
     * cleared on destroy. contentView reads it without a UI-thread hop and returns null until it
     * is set.
     */
    private var player: MediaPlayerControl? = null

    override fun load() {

        // A configured resource must be a URL source; the adm value is used only when no resource is set
        val streamUrls = when (val resourceSource = adElementParams().resource()?.source()) {
            // With no resource set, the adm string is used as a single URL; a null adm leaves
            // streamUrls null.
            null -> adElementParams().adm()?.let { listOf(it) }
            is UrlResourceSource -> resourceSource.urls()
            else -> {
                reportWarning("Invalid resource type (" + resourceSource.javaClass.simpleName + "), it should be UrlResourceSource")
                null
            }
        }

        // A null URL list becomes empty. When fromUrls yields no source, the load fails before any
        // player is created or media is requested.
        val mediaSource = MediaSource.fromUrls(streamUrls.orEmpty())
        if (mediaSource == null) {
            handleFailure(AdError("Invalid adm url ($streamUrls)"))
            return
        }

        // Streamed delivery always uses "exo"; otherwise the element's "player" param, which may
        // be null, is passed to PlayerFactory.
        val playerType = if (mediaSource.deliveryType() == MediaSource.DeliveryType.STREAM) "exo" else adElementParams().param("player")
        // Player creation goes through the UI thread while the media request is issued next. If
        // the Uri arrives while player is still null, for example after creation failed,
        // prepareUri skips it without reporting anything.
        UiThreadUtils.runOnUiThread { createPlayerInternal(playerType) }

        repository().load(mediaSource, assetsHolder(), UriLoaderCallback())
    }

    override fun play() {
        UiThreadUtils.runOnUiThread { playInternal() }
    }

    override fun start() {
        UiThreadUtils.runOnUiThread { startAdInternal() }
    }

    override fun pause() {
        // The base pause runs at once; the player pause is posted to the UI thread.
        super.pause()
        UiThreadUtils.runOnUiThread { pausePlayerInternal() }
    }

    override fun finish() {
        UiThreadUtils.runOnUiThread { finishPlayerInternal() }
    }

    override fun onAttachedToContainer(rootContainer: ViewGroup) {
        UiThreadUtils.runOnUiThread { attachMeasurerToContainer(rootContainer) }
    }

    override fun contentView(): View? {
        return player?.view()
    }

    override fun onShown() {
        super.onShown()
        measurer?.onShown()
    }

    override fun unmute(viewId: Int?) {
        UiThreadUtils.runOnUiThread { unmuteInternal(viewId) }
    }

    override fun mute(viewId: Int?) {
        UiThreadUtils.runOnUiThread { muteInternal(viewId) }
    }

    /**
     * With a measurer, the player is destroyed from the callback given to measurer.destroy; with
     * none, it is destroyed directly.
     */
    override fun onDestroy() {
        measurer?.destroy { destroyPlayer() }
            ?: destroyPlayer()
    }

    fun destroyPlayer() {
        UiThreadUtils.runOnUiThread { destroyPlayerInternal() }
    }

    override fun handleClick(systemComponent: SystemComponent) {
        measurer?.onClicked()
        super.handleClick(systemComponent)
    }

    /**
     * Showing starts the player; play() is a separate path to player.play.
     */
    override fun show() {
        start()
    }

    /**
     * A throw from the factory, setListener or onViewCreated is logged and reported as a load
     * failure, and player stays null.
     */
    private fun createPlayerInternal(playerType: String?) {
        try {
            val player = PlayerFactory.create(context(), playerType)
            player.setListener(PlayerEventListener())

            measurer?.onViewCreated(player.view())

            this.player = player
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            handleFailure(AdError.fromThrowable(e))
        }
    }

    private fun destroyPlayerInternal() {
        player?.destroy()
        player = null
    }

    private fun startAdInternal() {
        player?.start()
    }

    private fun pausePlayerInternal() {
        player?.pause()
    }

    private fun playInternal() {
        player?.play()
    }

    private fun finishPlayerInternal() {
        player?.finish()
    }

    private fun unmuteInternal(viewId: Int?) {
        player?.unmute(viewId)
    }

    private fun muteInternal(viewId: Int?) {
        player?.mute(viewId)
    }

    private fun attachMeasurerToContainer(rootContainer: ViewGroup) {
        // The local copy allows the smart cast of the mutable field.
        val player = player
        if (measurer != null && player != null) {
            measurer.onViewAddedToContainer(player.view(), rootContainer)
        }
    }

    /**
     * Failures before playback go to onLoadFailed, while handlePlayerError sends playback errors
     * to onShowFailed. Both notify the measurer first.
     */
    private fun handleFailure(error: AdError) {
        measurer?.onError(error)
        adFormListener().onLoadFailed(this@VideoAdForm, error)
    }

    private fun handlePlayerError(error: AdError) {
        measurer?.onError(error)
        adFormListener().onShowFailed(this@VideoAdForm, error)
    }

    /**
     * Milestone callbacks notify the measurer before the event tracker; mute and progress
     * callbacks reach only the tracker, and volume changes only the measurer.
     */
    inner class PlayerEventListener : PlayerListener {

        override fun onStarted(player: MediaPlayerControl) {
            measurer?.onMediaStarted(player.duration(), player.getVolume())
            eventTracker().onStarted()
        }

        override fun onFirstQuartile(player: MediaPlayerControl) {
            measurer?.onMediaFirstQuartile()
            eventTracker().onFirstQuartile()
        }

        override fun onMidpoint(player: MediaPlayerControl) {
            measurer?.onMediaMidpoint()
            eventTracker().onMidpoint()
        }

        override fun onThirdQuartile(player: MediaPlayerControl) {
            measurer?.onMediaThirdQuartile()
            eventTracker().onThirdQuartile()
        }

        override fun onCompleted(player: MediaPlayerControl) {
            measurer?.onMediaCompleted()
            eventTracker().onCompleted()
        }

        override fun onProgress(player: MediaPlayerControl, pos: Long) {
            // The tracker receives both the duration and the position, so progress is judged
            // against the whole length.
            eventTracker().onProgress(player.duration(), pos)
        }

        override fun onPaused(player: MediaPlayerControl) {
            measurer?.onMediaPaused()
            eventTracker().onPaused()
        }

        override fun onResumed(player: MediaPlayerControl) {
            // A resume reruns onShown, which repeats the base onShown and measurer.onShown before
            // the resume is reported.
            onShown()
            measurer?.onMediaResumed()
            eventTracker().onResumed()
        }

        override fun onSkipped(player: MediaPlayerControl) {
            measurer?.onMediaSkipped()
            eventTracker().onSkipped()
        }

        override fun onMuteChanged(player: MediaPlayerControl, isMuted: Boolean) {
            // Mute events carry the root view's id, or null when there is no root view.
            val viewId = rootView()?.id
            if (isMuted) eventTracker().onMuted(viewId)
            else eventTracker().onUnmuted(viewId)
        }

        override fun onVolumeChanged(player: MediaPlayerControl, volume: Float) {
            measurer?.onMediaVolumeChanged(volume)
        }

        override fun onLoadError(player: MediaPlayerControl, error: AdError) {
            handleFailure(error)
        }

        override fun onPlaybackError(player: MediaPlayerControl, error: AdError) {
            handlePlayerError(error)
        }

        /**
         * The form is reported loaded only when the player is ready, not when the Uri arrives.
         */
        override fun onReady(player: MediaPlayerControl) {
            measurer?.onViewReady(player.view())
            adFormListener().onLoaded(this@VideoAdForm)
        }
    }

    /**
     * Connects the media loader's result to the player: a Uri is prepared on the UI thread, and a
     * loader error is a load failure.
     */
    inner class UriLoaderCallback : MediaLoader.ResultCallback<Uri> {

        override fun onSuccess(uri: Uri) {
            loadUri(uri)
        }

        override fun onError(error: AdError) {
            handleFailure(error)
        }

        fun loadUri(uri: Uri) {
            UiThreadUtils.runOnUiThread { prepareUri(uri) }
        }

        private fun prepareUri(uri: Uri) {
            try {
                // setUri comes before prepare; a throw from either is logged and reported as a
                // load failure.
                player?.let { player ->
                    player.setUri(uri)
                    player.prepare()
                }
            } catch (e: Throwable) {
                ErrorLogger.log(e)
                handleFailure(AdError.fromThrowable(e))
            }
        }
    }
}
