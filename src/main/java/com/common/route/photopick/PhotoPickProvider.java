/*
 * Contract for picking a picture by camera or from the album; an activity's launcher is registered
 * and unregistered, and each pick reports through a PhotoPickCallBack.
 */
package com.common.route.photopick;

import android.app.Activity;

/**
 * 选图服务：拍照或从相册选图
 */
public interface PhotoPickProvider {
    void registerPickLauncher(Activity activity);

    void unregisterPickLauncher(Activity activity);

    void pickPicFromCamera(Activity activity, boolean compress, PhotoPickCallBack callBack);

    void pickPicFromAlbum(Activity activity, boolean compress, PhotoPickCallBack callBack);
}
