/*
 * A single-method callback, usable as a lambda, that reports the isCancel flag.
 */
package io.bidmachine.util

fun interface CancelListener {
    fun onFinished(isCancel: Boolean)
}
