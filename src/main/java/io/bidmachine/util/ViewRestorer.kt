/*
 * Records a view's parent, layout params and child position so restore can reinsert it there;
 * restore skips reinsertion when the parent is gone or was never saved, and resets state in both
 * cases.
 */
package io.bidmachine.util

import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

class ViewRestorer {

    private var parent: WeakReference<ViewGroup>? = null
    private var params: ViewGroup.LayoutParams? = null
    private var index: Int = -1

    fun save(view: View) {
        val container: ViewGroup = view.parent as? ViewGroup ?: return
        parent = WeakReference(container)
        params = view.layoutParams
        index = container.indexOfChild(view)
    }

    fun restore(view: View) {
        val container: ViewGroup = parent?.get() ?: return clear()
        container.addView(view, index, params)
        clear()
    }

    fun clear() {
        parent?.clear()
        parent = null
        params = null
        index = -1
    }
}
