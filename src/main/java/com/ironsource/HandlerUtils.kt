package com.ironsource

/**
 * adRequest is nullable and never read, so null passes.
 */
object HandlerUtils {
    // The only effect is Kotlin's non-null check on the handler parameter.
    @JvmStatic
    fun requireHandler(adRequest: AdRequest?, handler: EventHandler) {
    }
}
