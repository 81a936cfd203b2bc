/*
 * Labels a name with this instance's hex identity hash, built on first toString.
 */
package io.bidmachine.util

class Tag(
    private val name: String,
) {

    private val value: String by lazy {
        "$name @${Integer.toHexString(System.identityHashCode(this))}"
    }

    override fun toString(): String {
        return value
    }
}
