/*
 * Final class with no fields, methods or explicit constructor.
 */
package stub;

public final class EmptyStub {
}
