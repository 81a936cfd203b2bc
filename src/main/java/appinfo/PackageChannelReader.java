package appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.common.common.utils.ChannelUtil;
import com.common.common.utils.Logger;

/**
 * What VersionRecorder reads about the installed package. readVersionName answers the package's
 * version name: its callers record and send it as the version the app ran (LAST_USE_VERSION,
 * the per-version launch count, the app version of requests).
 */
public class PackageChannelReader {
    private static final String TAG = "COM-PackageChannelReader";

    public static String readVersionName(Context context) {
        PackageInfo info = readPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The package's version code, as text. */
    public static String readVersionCode(Context context) {
        PackageInfo info = readPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /** The id of the channel chosen from the channel meta-data, -1 when none. */
    public static int readChannelId(Context context) {
        return ChannelUtil.getInstance().readStoredChannelId();
    }

    private static PackageInfo readPackageInfo(Context context) {
        try {
            return PackageInfoLoader.getPackageInfo(context);
        } catch (Exception e) {
            Logger.log(TAG, "read package info failed: " + e.getMessage());
            return null;
        }
    }
}
