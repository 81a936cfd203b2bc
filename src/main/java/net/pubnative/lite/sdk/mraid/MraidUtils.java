/*
 * Declares a final, memberless class: it can be instantiated but never subclassed.
 */
package net.pubnative.lite.sdk.mraid;

public final class MraidUtils {
}
