/*
 * Runs callbacks through a single HandlerTaskExecutor and switches an activity window's status bar
 * between hidden, visible, colored and translucent states. postCallback wraps a callback in a
 * runnable that swallows its exceptions and hands it to postRunnable.
 */
package io.bidmachine.util

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.annotation.ColorInt
import io.bidmachine.util.taskmanager.TaskExecutor
import io.bidmachine.util.taskmanager.handler.HandlerTaskExecutor

object UiUtils {

    private val executor: TaskExecutor = HandlerTaskExecutor()

    @JvmStatic
    fun postRunnable(runnable: Runnable?): Boolean {
        // A null runnable is rejected with false; otherwise the result is whatever the executor's
        // post returns.
        return if (runnable == null) false
        else executor.post(runnable)
    }

    fun <I> postCallback(input: I, postMethod: Callback<I>?) {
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
        val window = activity.window ?: return
        // Android 11 (API 30) and later show the bar through WindowInsetsController; earlier
        // versions clear the fullscreen window flag and only the fullscreen visibility bit,
        // leaving other UI visibility bits as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController?.show(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
        }
    }

    @JvmStatic
    fun setStatusBarColor(window: Window?, @ColorInt color: Int): Unit? {
        return window?.setStatusBarColor(color)
    }

    @JvmStatic
    fun setStatusBarTranslucent(activity: Activity) {
        @Suppress("DEPRECATION")
        activity.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    private fun <I> Callback<I>.executeSafely(input: I) {
        runCatching {
            execute(input)
        }
    }
}
