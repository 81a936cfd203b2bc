package io.bidmachine.util

class Tag(
    private val name: String,
) {

    /**
     * Built on first toString and reused afterwards.
     */
    private val value: String by lazy {
        "$name @${PlatformUtils.describe(this)}"
    }

    override fun toString(): String {
        return value
    }
}
