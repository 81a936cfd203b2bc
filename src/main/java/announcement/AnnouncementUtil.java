/*
 * Fetches announcement data from a remote service and keeps announcement images as PNG files in
 * the app's external files directory. loadImage prefixes the path and derives a file name with
 * getImageName. If that PNG already exists, it reports the name on the UI thread at once;
 * otherwise it hands the download to ImageDownloadTask through TaskScheduler. Either way the
 * callback receives the derived name, not a full path. fetchAnnouncement fills an
 * AnnouncementGetInfoRequest from config, channel, app, locale and version helpers and posts it
 * through NetRequestUtil, whose listeners drive the callback.
 */
package announcement;

import android.app.Activity;
import android.content.Context;

import com.common.common.AppType;
import com.common.common.ConfigManager;
import com.common.common.UserAppHelper;
import com.common.common.announcement.net.AnnouncementGetInfoRequest;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.Logger;
import com.common.common.utils.UnionIdUtil;
import com.common.common.utils.VersionRecorder;
import com.common.common.workmanager.TaskScheduler;
import com.google.gson.reflect.TypeToken;
import codec.StringDecoder;

import java.io.File;

public class AnnouncementUtil {
    /**
     * Prepended to every path passed to loadImage, so callers pass paths relative to it.
     */
    private static final String prefix = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * The context must be an Activity, because both the cached path and ImageDownloadTask cast it
     * to post the result on the UI thread.
     */
    public static void loadImage(final Context context, String path, final String imageName, final ResultCallback<String> callback) {
        path = prefix + path;
        long startTime = System.currentTimeMillis();
        // The name comes from the prefixed path, and ImageDownloadTask writes to the same
        // "<name>.png", so the existence check below finds earlier downloads whatever the source
        // extension was.
        final String _imageName = getImageName(path, imageName);
        File file = new File(context.getExternalFilesDir(null), _imageName + ".png");
        if (file.exists()) {
            Logger.log("COM-AnnouncementProvider", "gap:" + (System.currentTimeMillis() - startTime));
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(_imageName);
                    }
                }
            });
            return;
        }

        // The caller's imageName is passed as the failure key, so onFailed reports the name the
        // caller gave, not the derived one.
        TaskScheduler.submit(new ImageDownloadTask("announcement-AnnouncementNetUtil", path, context, _imageName, startTime, callback, imageName));
    }

    public static void fetchAnnouncement(Context context, ResultCallback<AnnouncementGetInfoResponse> callback) {
        AnnouncementGetInfoRequest request = new AnnouncementGetInfoRequest();
        // State 1 is requested when the IsBuildTest flag is set and state 2 otherwise; the flag
        // defaults to false.
        if (ConfigManager.getBoolean("IsBuildTest", false)) {
            request.setAnnouncementState(1);
        } else {
            request.setAnnouncementState(2);
        }
        request.setChannelCode(ChannelUtil.getInstance().getCachedChannelName());
        request.setCtime(System.currentTimeMillis());

        // SDK-type apps send their app key as aid, and other apps send their version name.
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            request.setAid(UnionIdUtil.getAppKey(UserAppHelper.getApplication()));
        } else {
            request.setAid(UserAppHelper.getAppVersionName());
        }
        request.setLanguageCode(LocaleUtils.getInstance().getLanguageCode(UserAppHelper.getApplication()));
        request.setVersionNo(VersionRecorder.getInstance().getVersionName(context));
        NetRequestUtil.postRequest(request, "https://announcement.host.example:8629", "/AnnouncementServ/announcement/getInfo", new TypeToken<AnnouncementGetInfoResponse>() {
        }.getType(), "", "", callback);
    }

    private static String TAG = "AnnouncementNetUtil";

    private static void log(String msg) {
        Logger.log(TAG, TAG + "---" + msg);
    }

    /**
     * Returns the last path segment without its extension, or defaultName when the path has no
     * slash or splits to nothing. For example, "a/b/banner.jpg" gives "banner" and
     * "a/b/icon.v2.webp" gives "icon", because only the text before the first dot is kept. "a/"
     * gives "a", since split drops trailing empty strings. "/" splits to an empty array and falls
     * back to defaultName.
     */
    public static String getImageName(String path, String defaultName) {
        String imgName = defaultName;
        log("getImgName---path:" + path);
        if (path.contains("/")) {
            String[] split = path.split("/");
            if (split != null && split.length > 0) {
                imgName = split[split.length - 1];
                if (imgName.contains(".jpg") || imgName.contains(".png")) {
                    imgName = imgName.replace(".jpg", "").replace(".png", "");
                } else if (imgName.contains(".")) {
                    int index = imgName.indexOf(".");
                    if (index > 0) {
                        imgName = imgName.substring(0, index);
                    }
                }
            }
        }
        log("getImgName---result:" + imgName);
        return imgName;
    }
}
