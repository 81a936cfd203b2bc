/*
 * Adjusts an activity's window and lifecycle. Entering fullscreen hides the status bar, then the
 * keyboard. Finishing calls finish() and then suppresses transition animations. Smaller helpers
 * set the window background, the no-title feature and the keep-screen-on flag, and status bar
 * hiding branches on API level.
 */
package io.bidmachine.util

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.annotation.ColorInt

internal fun Activity?.finishActivitySafely() {
    // A null receiver is a no-op, and any throwable raised while finishing is swallowed.
    this ?: return
    try {
        finishWithoutAnimation()
    } catch (_: Throwable) {
        // Errors are ignored
    }
}

internal fun Activity.enterFullscreen() {
    setStatusBarHidden()
    hideKeyboard()
}

internal fun Activity.setWindowColor(@ColorInt color: Int): Unit? =
    window.setWindowBackgroundColor(color)

/**
 * Returns null when the input method service is missing; when no view has focus, a new View on
 * this activity supplies the window token.
 */
internal fun Activity.hideKeyboard(): Boolean? =
    getSystemService(InputMethodManager::class.java)
        ?.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)

internal fun Activity.setNoTitleKeepScreenOn() {
    // Window features must be requested before content is added, so this has to run before
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

internal fun Activity.setStatusBarHidden(isNoStatusBar: Boolean = true) {
    window?.applyStatusBarHidden(isNoStatusBar)
}

/**
 * With isNoStatusBar false nothing is shown again: the R+ branch only sets the swipe behavior, and
 * the legacy branch skips systemUiVisibility because uiFlags is 0.
 */
internal fun Window.applyStatusBarHidden(isNoStatusBar: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        decorView.windowInsetsController?.let { controller ->
            controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            if (isNoStatusBar) {
                controller.hide(WindowInsets.Type.statusBars())
            }
        }
    } else {
        val uiFlags =
            if (isNoStatusBar) {
                @Suppress("DEPRECATION")
                setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                )
                View.SYSTEM_UI_FLAG_FULLSCREEN
            } else {
                0
            }
        if (uiFlags > 0) {
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = uiFlags
        }
    }
}

internal fun Window?.setWindowBackgroundColor(@ColorInt color: Int): Unit? =
    this?.setBackgroundDrawable(ColorDrawable(color))

internal fun Activity.finishWithoutAnimation() {
    finish()
    // overridePendingTransition only takes effect when called right after finish(), hence this
    // order.
    disableActivityTransition()
}

internal fun Activity.disableActivityTransition() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        try {
            // On API 34+ both open and close animations are set to none with background color 0;
            // success returns early, and a throw falls through to the legacy call below.
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, 0, 0, 0)
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0, 0)
            return
        } catch (_: Throwable) {
            // Fall back to overridePendingTransition below
        }
    }
    try {
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    } catch (_: Throwable) {
        // Errors are ignored
    }
}
