/*
 * Declares an empty final class with no members of its own.
 */
package placeholder;

public final class Placeholder {
}
