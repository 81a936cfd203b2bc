/*
 * Final class that declares nothing of its own and only inherits AppPackageUtil.
 */
package app.shell;

public final class AppShell extends AppPackageUtil {
}
