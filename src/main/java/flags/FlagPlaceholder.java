/*
 * Declares a final subclass of FlagBase that adds no members of its own.
 */
package flags;

public final class FlagPlaceholder extends FlagBase {
}
