/*
 * Empty public class with no members or behaviour of its own.
 */
package stub;

public class BaseStub {
}
