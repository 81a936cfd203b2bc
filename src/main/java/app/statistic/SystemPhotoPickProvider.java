/*
 * Lets an Activity get a photo from the camera or the gallery through a headless Fragment, which
 * the activity must first add with registerPickLauncher. pick stores the compress choice and the
 * callback on that fragment and starts the system intent from it, so the result comes back to its
 * onActivityResult. There the image is read, written as JPEG into the cache directory, and its
 * path is given to the callback; otherwise a failure message is given. The fragment holds one
 * pending callback at a time.
 */
package app.statistic;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.common.common.utils.Logger;
import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 用系统相机和相册选图：注册时给 Activity 加一个无界面的 Fragment 接收选图结果，
 * 图片存成应用缓存目录里的 JPEG 文件（compress 时质量 80，否则 100），路径交给回调。
 */
public class SystemPhotoPickProvider implements PhotoPickProvider {
    private static final String TAG = "COM-PhotoPick";
    /**
     * The launcher fragment is found again in the activity's FragmentManager by this tag;
     * register, unregister and pick all look it up by this name.
     */
    private static final String LAUNCHER_TAG = "photo_pick_launcher";
    /**
     * The request codes tell onActivityResult whether to read a camera bitmap or a gallery URI;
     * any code other than REQUEST_CAMERA is read as a gallery result.
     */
    static final int REQUEST_CAMERA = 9101;
    static final int REQUEST_ALBUM = 9102;

    @Override
    public void registerPickLauncher(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Registering twice adds no second fragment.
        if (fragmentManager.findFragmentByTag(LAUNCHER_TAG) == null) {
            // commitNow adds the fragment at once, so a pick made right after registering finds
            // it.
            fragmentManager.beginTransaction().add(new PickLauncher(), LAUNCHER_TAG).commitNow();
        }
    }

    @Override
    public void unregisterPickLauncher(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment launcher = fragmentManager.findFragmentByTag(LAUNCHER_TAG);
        if (launcher != null) {
            // commitAllowingStateLoss lets the removal run even after the activity has saved its
            // state, where a plain commit would throw.
            fragmentManager.beginTransaction().remove(launcher).commitAllowingStateLoss();
        }
    }

    @Override
    public void pickPicFromCamera(Activity activity, boolean compress, PhotoPickCallBack callBack) {
        pick(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA, compress, callBack);
    }

    @Override
    public void pickPicFromAlbum(Activity activity, boolean compress, PhotoPickCallBack callBack) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick(activity, intent, REQUEST_ALBUM, compress, callBack);
    }

    private void pick(Activity activity, Intent intent, int requestCode, boolean compress, PhotoPickCallBack callBack) {
        // The cast holds because only PickLauncher instances are added under LAUNCHER_TAG.
        PickLauncher launcher = (PickLauncher) activity.getFragmentManager().findFragmentByTag(LAUNCHER_TAG);
        if (launcher == null) {
            callBack.onPickFail("pick launcher not registered");
            return;
        }
        // The fields are set before the intent starts so that the result handler sees them; a pick
        // made while another is pending overwrites the earlier callback.
        launcher.compress = compress;
        launcher.callBack = callBack;
        try {
            launcher.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Clears the stored callback so that a later result cannot reach it.
            launcher.callBack = null;
            callBack.onPickFail("no app for " + intent.getAction());
        }
    }

    /**
     * 接收相机或相册返回的图片
     */
    public static class PickLauncher extends Fragment {
        boolean compress;
        PhotoPickCallBack callBack;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The callback is taken and cleared first, so each pick is answered at most once; a
            // result that arrives with no callback set is ignored.
            PhotoPickCallBack pickCallBack = callBack;
            callBack = null;
            if (pickCallBack == null) {
                return;
            }
            // A cancel and an empty result both fail with the message canceled.
            if (resultCode != Activity.RESULT_OK || data == null) {
                pickCallBack.onPickFail("canceled");
                return;
            }
            try {
                Bitmap bitmap;
                if (requestCode == REQUEST_CAMERA) {
                    // The camera intent carries no output URI, so the image comes back as the
                    // bitmap in the data extra.
                    bitmap = data.getParcelableExtra("data");
                } else {
                    // The gallery returns a content URI; the finally block closes the stream even
                    // when decoding throws.
                    InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
                if (bitmap == null) {
                    pickCallBack.onPickFail("no image");
                    return;
                }
                // The file is named from the current time in milliseconds and placed in the app's
                // cache directory.
                File file = new File(getActivity().getCacheDir(), "photo_pick_" + System.currentTimeMillis() + ".jpg");
                OutputStream out = new FileOutputStream(file);
                try {
                    // JPEG quality is 80 when compress is set and 100 otherwise; the pixel size
                    // stays the same either way.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 80 : 100, out);
                } finally {
                    out.close();
                }
                Logger.logDebug(TAG, "picked: " + file.getAbsolutePath());
                pickCallBack.onPickSuccess(file.getAbsolutePath());
            } catch (Exception e) {
                // Any read, decode or write error becomes a failure; String.valueOf turns a null
                // message into the text null.
                pickCallBack.onPickFail(String.valueOf(e.getMessage()));
            }
        }
    }
}
