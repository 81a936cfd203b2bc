package app.feedback.util;

import android.text.TextUtils;

import com.common.common.UserAppHelper;

import appinfo.PackageChannelReader;

/**
 * The version a module's provider reports: the implementation version its package was built
 * with, or, for a module built into the app, the app's version name.
 */
public class VersionHelper {
    public static String getVersion(Object provider) {
        Package pkg = provider.getClass().getPackage();
        String version = pkg != null ? pkg.getImplementationVersion() : null;
        if (TextUtils.isEmpty(version)) {
            version = PackageChannelReader.readVersionName(UserAppHelper.getApplication());
        }
        return version;
    }
}
