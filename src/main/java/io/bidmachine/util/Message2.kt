/*
 * Wraps a text message so that toString returns the text itself.
 */
package io.bidmachine.util

class Message2(val message: String) {

    override fun toString() = message
}
