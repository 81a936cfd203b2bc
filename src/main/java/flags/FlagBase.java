/*
 * An empty class: it declares no fields, no methods and no constructor beyond the default.
 */
package flags;

public class FlagBase {
}
