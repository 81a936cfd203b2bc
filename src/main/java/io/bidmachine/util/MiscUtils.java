/*
 * Declares a final class with no fields or methods.
 */
package io.bidmachine.util;

public final class MiscUtils {
}
