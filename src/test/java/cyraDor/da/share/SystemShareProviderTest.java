/*
 * Exercises the ShareProvider from ServiceLocator through shareApp and reads the intent it starts
 * on the application from Robolectric's shadow. With no files, the chooser wraps a plain-text SEND
 * whose text is the title, a space and the store page for the package. With a saved file path, the
 * SEND carries an EXTRA_STREAM content URI that the app's content resolver resolves back to the
 * file's name and size.
 */
package cyraDor.da.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.OpenableColumns;

import com.common.route.share.ShareProvider;

import locator.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SystemShareProviderTest {

    @Test
    public void shareAppStartsTheSystemChooserWithTheStoreLink() {
        Application app = RuntimeEnvironment.getApplication();
        ShareProvider provider = ServiceLocator.getInstance().getService(ShareProvider.class);

        // The empty string and null file list ask for a text-only share.
        provider.shareApp(1, "com.example.game", "", "Word Game", null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser is started from the Application, not an activity, and Android refuses such a
        // start without FLAG_ACTIVITY_NEW_TASK.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The chooser's EXTRA_INTENT holds the SEND intent that carries the shared content.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Word Game https://play.google.com/store/apps/details?id=com.example.game",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharingASavedFileHandsOnAContentUriThatResolvesToTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The policy Android sets at process start for an app targeting SDK 24 or later.
        StrictMode.class.getMethod("initVmDefaults", ApplicationInfo.class).invoke(null, app.getApplicationInfo());
        try {
            File shot = new File(app.getCacheDir(), "shots/score-1.png");
            shot.getParentFile().mkdirs();
            // Four bytes are written so the SIZE column can be checked against png.length.
            byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
            Files.write(shot.toPath(), png);

            ServiceLocator.getInstance().getService(ShareProvider.class)
                    .shareApp(1, "com.example.game", "", "My Game", new String[]{shot.getPath()});
            Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            // Querying with all-null arguments returns the provider's default columns, where
            // DISPLAY_NAME and SIZE are expected.
            try (Cursor file = app.getContentResolver().query(stream, null, null, null, null)) {
                assertTrue(file.moveToFirst());
                assertEquals("score-1.png", file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
                assertEquals(png.length, file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            }
        } finally {
            // Puts back a lax VM policy so the strict one set above does not stay in force after
            // this test.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }
}
