/*
 * Declares an empty final class with only the implicit default constructor.
 */
package net.pubnative.lite.sdk.network;

public final class NetworkModule {
}
