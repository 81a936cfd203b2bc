package startup;

import android.app.Application;
import android.content.pm.PackageManager;

import com.common.common.UserAppHelper;
import com.common.common.utils.DensityUtils;
import com.common.common.utils.Logger;

import appinfo.PackageInfoLoader;

/**
 * First start-up steps, in every process: the SDK takes the app's context and version, and
 * turns its debug log on in a debug build.
 */
public class StartupInitializer {
    private static final String TAG = "COM-StartupInitializer";

    public static void init(Application app) {
        DensityUtils.setDebugLog(UserAppHelper.isDebugMode());
        UserAppHelper.getInstance().attachContext(app);
        try {
            UserAppHelper.appVersion = PackageInfoLoader.getPackageInfo(app).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, "read version failed: " + e.getMessage());
        }
        Logger.log(TAG, "init " + app.getPackageName() + " version " + UserAppHelper.appVersion);
    }
}
