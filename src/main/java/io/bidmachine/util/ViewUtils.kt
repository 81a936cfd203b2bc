/*
 * Static entry points that forward view tasks such as detaching, bringing to front, adding with
 * optional params, setup, inset handling and parent lookup to functions called on the view or
 * container, plus id generation and visibility checks done here.
 */
package io.bidmachine.util

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.annotation.RequiresApi

object ViewUtils {

    @JvmStatic
    fun removeFromParent(view: View?) {
        view.detachFromParent()
    }

    @JvmStatic
    fun generateViewId(): Int {
        // Ids from View.generateViewId do not clash with ids generated by aapt.
        return View.generateViewId()
    }

    @JvmStatic
    fun bringToFront(view: View?) {
        view.bringViewToFront()
    }

    @JvmStatic
    fun addView(container: ViewGroup, view: View) {
        addViewWithLayoutParams(container, view, null)
    }

    @JvmStatic
    fun addViewWithLayoutParams(container: ViewGroup, view: View, layoutParams: ViewGroup.LayoutParams?) {
        container.addViewWithParams(view, layoutParams)
    }

    @JvmStatic
    fun isVisible(visibility: Int): Boolean {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return visibility == View.VISIBLE
    }

    @JvmStatic
    fun createMatchParentLayoutParams(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
    }

    @JvmStatic
    fun setupView(view: View): Unit? {
        return view.configureView()
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.R)
    fun setFullscreen(view: View) {
        // Needs API 30; passes the system bar and display cutout inset types, combined with
        // bitwise or, to applyInsets.
        applyInsets(view, WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.R)
    fun applyInsets(view: View, typeInsets: Int) {
        view.applyInsetFlags(typeInsets)
    }

    @JvmStatic
    fun findParentView(view: View): View? {
        return view.findParentViewOf()
    }
}
