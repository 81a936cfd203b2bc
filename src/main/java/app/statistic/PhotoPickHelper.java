/*
 * Static wrapper that passes camera and album photo picking, plus launcher registration, to a
 * PhotoPickProvider found through ServiceLocator. Each call is a no-op when no provider is
 * registered.
 */
package app.statistic;

import android.app.Activity;

import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import locator.ServiceLocator;

public class PhotoPickHelper {
    private static PhotoPickProvider provider;

    private static PhotoPickProvider getProvider() {
        if (provider == null) {
            provider = ServiceLocator.getInstance().getService(PhotoPickProvider.class);
        }
        return provider;
    }

    public static void pickFromCamera(Activity activity, PhotoPickCallBack callBack) {
        // getProvider() fills the static field before the next line reads it directly, so this
        // check must stay ahead of each provider call.
        if (getProvider() == null) return;
        provider.pickPicFromCamera(activity, true, callBack);
    }

    public static void registerLauncher(Activity activity) {
        if (getProvider() == null) return;
        provider.registerPickLauncher(activity);
    }

    public static void pickFromAlbum(Activity activity, PhotoPickCallBack callBack) {
        if (getProvider() == null) return;
        provider.pickPicFromAlbum(activity, true, callBack);
    }

    public static void unregisterLauncher(Activity activity) {
        if (getProvider() == null) return;
        provider.unregisterPickLauncher(activity);
    }
}
