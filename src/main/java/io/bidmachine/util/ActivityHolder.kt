/*
 * Stores only the latest activity given; activity yields null if none was set or it was collected.
 */
package io.bidmachine.util

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Holds a weak reference to an activity.
 */
object ActivityHolder {

    private var activityRef: WeakReference<Activity>? = null

    val activity: Activity?
        get() = activityRef?.get()

    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }
}
