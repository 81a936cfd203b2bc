/*
 * A contract for objects that expose a String key.
 */
package io.bidmachine.util

public interface Keyed {

    public val key: String

}
