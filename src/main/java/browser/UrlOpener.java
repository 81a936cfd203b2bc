/*
 * Opens a URL with whatever app handles ACTION_VIEW for it, and logs instead of throwing when no
 * app does.
 */
package browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.common.utils.Logger;

/**
 * 用系统浏览器打开链接
 */
public class UrlOpener {
    private static final String TAG = "COM-UrlOpener";

    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log(TAG, "no activity to open url: " + url);
        }
    }
}
