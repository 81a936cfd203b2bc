package io.bidmachine.util

import android.app.Activity
import android.view.Window
import androidx.annotation.ColorInt
import io.bidmachine.util.taskmanager.TaskExecutor
import io.bidmachine.util.taskmanager.handler.HandlerTaskExecutor

object UiUtils {

    private val executor: TaskExecutor = HandlerTaskExecutor()

    @JvmStatic
    fun postRunnable(runnable: Runnable?): Boolean {
        // A null runnable returns false without posting.
        return if (runnable == null) false
        else executor.post(runnable)
    }

    fun <I> postCallback(input: I, postMethod: Callback<I>?) {
        // A null callback posts nothing.
        if (postMethod == null) return
        postRunnable {
            postMethod.executeSafely(input)
        }
    }

    @JvmStatic
    fun setStatusBarHidden(activity: Activity) {
        WindowUtils.enterFullscreen(activity)
    }

    @JvmStatic
    fun setStatusBarVisible(activity: Activity) {
        WindowUtils.finishWithoutAnimation(activity)
    }

    @JvmStatic
    fun setStatusBarColor(window: Window?, @ColorInt color: Int): Unit? {
        return WindowUtils.setWindowBackgroundColor(window, color)
    }

    @JvmStatic
    fun setStatusBarTranslucent(activity: Activity) {
        WindowUtils.setNoTitleKeepScreenOn(activity)
    }

    private fun <I> Callback<I>.executeSafely(input: I) {
        // Any Throwable from the callback is swallowed, so it never propagates out of the posted
        // runnable.
        runCatching {
            execute(input)
        }
    }
}
