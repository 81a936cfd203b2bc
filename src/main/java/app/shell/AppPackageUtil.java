/*
 * Gives the app's package name as the Context reports it.
 */
package app.shell;

import android.content.Context;

/**
 * 应用包信息
 */
public class AppPackageUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
