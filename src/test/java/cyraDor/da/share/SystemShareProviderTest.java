package cyraDor.da.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.common.route.share.ShareProvider;

import locator.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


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
    }
}
