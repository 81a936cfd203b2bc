/*
 * Drives PhotoPickHelper through a running MainGameAct. A camera pick launches an image-capture
 * intent, and the bitmap in its result ends up as a file in the activity's cache directory. A
 * cancelled album pick reports a failure. Each outcome reaches a PhotoPickCallBack that records
 * the path, or "fail:" plus the message, in order, and the main looper must be idled after each
 * result before it is checked.
 */
package app.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.common.game.MainGameAct;
import com.common.route.photopick.PhotoPickCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickHelperTest {

    /**
     * Holds callback outcomes in arrival order; failures carry a prefix so that entry 1 can be
     * matched exactly.
     */
    private final List<String> results = new ArrayList<>();
    private final PhotoPickCallBack callBack = new PhotoPickCallBack() {
        @Override
        public void onPickSuccess(String path) {
            results.add(path);
        }

        @Override
        public void onPickFail(String msg) {
            results.add("fail:" + msg);
        }
    };

    @Test
    public void cameraPhotoReachesTheCallbackAsAFile() {
        Activity activity = Robolectric.buildActivity(MainGameAct.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // The game's Activity registered the pick launcher when it was created.
        PhotoPickHelper.pickFromCamera(activity, callBack);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The 8x8 bitmap goes in the "data" extra, where a thumbnail capture result carries its
        // image.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadow.receiveResult(capture, Activity.RESULT_OK, data);
        // The result is handled on the main looper, so nothing reaches the callback until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        File photo = new File(results.get(0));
        assertTrue(photo.isFile() && photo.getParentFile().equals(activity.getCacheDir()));

        PhotoPickHelper.pickFromAlbum(activity, callBack);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled pick with no data reaches onPickFail with the message "canceled".
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fail:canceled", results.get(1));
    }
}
