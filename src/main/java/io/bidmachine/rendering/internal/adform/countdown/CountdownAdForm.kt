/*
 * Shows a countdown timer as an ad form and reports back through the form's listener and event
 * callback. `scheduleStart` turns the time string into a duration and hands it to the view, and
 * `startCountdown` runs the view. Pause and resume follow the form lifecycle. Once the timer
 * finishes, the inner listener reports completion.
 */
package io.bidmachine.rendering.internal.adform.countdown

import android.content.Context
import android.view.View
import io.bidmachine.rendering.MediaLoader
import io.bidmachine.rendering.internal.Logger
import io.bidmachine.rendering.internal.adform.AdForm
import io.bidmachine.rendering.internal.adform.AdFormListener
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector
import io.bidmachine.rendering.internal.event.EventCallback
import io.bidmachine.rendering.internal.view.CountdownView
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.rendering.utils.AppPackageUtil

class CountdownAdForm(
    context: Context,
    assetsHolder: Any,
    repository: MediaLoader,
    adElementParams: AdElementParams,
    adFormListener: AdFormListener,
    eventCallback: EventCallback,
    brokenCreativeDetector: BrokenCreativeDetector?,
) : AdForm(
    context,
    assetsHolder,
    repository,
    adElementParams,
    adFormListener,
    eventCallback,
    brokenCreativeDetector
) {

    /**
     * Built once with its listener attached, so `createView` returns this same instance every time
     * it is called.
     */
    private val countdownView = CountdownView(context).apply {
        listener = CountdownListener()
    }

    override fun startCountdown() {
        countdownView.run()
    }

    override fun scheduleStart(time: String?) {
        val totalDurationSecond = AppPackageUtil.toIntegerOrNull(time)
        // If `time` gives no integer, nothing is scheduled and the view keeps its previous
        // duration.
        if (totalDurationSecond == null) {
            Logger.log("Can't obtain time to start")
            return
        }
        // Set before `scheduleStart` so the schedule uses the new value; for example, "30" gives a
        // duration of 30.
        countdownView.duration = totalDurationSecond
        countdownView.scheduleStart()
    }

    override fun onAdAttached() {
        // The form is reported ready as soon as it is attached, with no media to wait for.
        getAdFormListener().onAdFormReady(this)
    }

    override fun onPause() {
        // The view is paused before the superclass pause and resumed only after the superclass
        // resume.
        countdownView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        countdownView.resume()
    }

    override fun createView(): View {
        return countdownView
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    //
    // Inner classes
    //
    // //////////////////////////////////////////////////////////////////////////////////////////

    // Forwards the end of the countdown to the ad form's event callback
    private inner class CountdownListener : CountdownView.Listener {

        override fun onFinished() {
            getEventCallback().onComplete()
        }
    }
}
