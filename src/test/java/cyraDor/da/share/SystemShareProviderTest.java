package cyraDor.da.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.common.route.share.ShareProvider;

import locator.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SystemShareProviderTest {

    @Test
    public void shareAppStartsTheSystemChooserWithTheStoreLink() {
        Application app = RuntimeEnvironment.getApplication();
        ShareProvider provider = ServiceLocator.getInstance().getService(ShareProvider.class);

        provider.shareApp(1, "com.example.game", "", "Word Game", null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Word Game https://play.google.com/store/apps/details?id=com.example.game",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Without an app id the app's own package is linked; two pictures go as a multiple send.
        provider.shareApp(1, "", "", "Word Game", new String[]{"/data/shot1.png", "content://shots/2"}, 0);
        send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("file:///data/shot1.png"), streams.get(0));
        assertEquals(Uri.parse("content://shots/2"), streams.get(1));
    }
}
