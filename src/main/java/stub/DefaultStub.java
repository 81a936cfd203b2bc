/*
 * Final subclass of BaseStub that declares no members of its own.
 */
package stub;

public final class DefaultStub extends BaseStub {
}
