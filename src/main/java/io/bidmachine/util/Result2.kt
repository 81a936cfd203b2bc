/*
 * Success flag plus optional component; SUCCESS and FAILURE are shared, component-less instances.
 */
package io.bidmachine.util

class Result2(
    val isSuccess: Boolean,
    val component: SystemComponent? = null,
) {

    companion object {
        val SUCCESS = Result2(true)
        val FAILURE = Result2(false)
    }
}
