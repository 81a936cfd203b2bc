/*
 * Checks that FixedWebViewClient.onRenderProcessGone treats a killed renderer and a crashed one
 * alike. It returns true, and the WebView is removed from its parent and destroyed. gone() builds
 * a detail whose didCrash returns the given flag and whose exit priority is 0. MainGameAct
 * provides the activity context the WebViews are built with.
 */
package webview;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.common.game.MainGameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FixedWebViewClientTest {

    private static RenderProcessGoneDetail gone(final boolean crashed) {
        return new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return crashed;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        };
    }

    @Test
    public void goneRendererRemovesAndDestroysItsWebView() {
        Activity activity = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // Both WebViews share one parent, so the test can check that each is detached from it.
        FrameLayout layout = new FrameLayout(activity);
        WebView killed = new WebView(activity);
        WebView crashed = new WebView(activity);
        layout.addView(killed);
        layout.addView(crashed);
        FixedWebViewClient client = new FixedWebViewClient();

        // Renderer killed by the system, not crashed: the WebView is as unusable as after a crash.
        assertTrue(client.onRenderProcessGone(killed, gone(false)));
        assertNull(killed.getParent());
        assertTrue(shadowOf(killed).wasDestroyCalled());

        // A true return tells WebView the app handled the loss; a false return lets the system end
        // the app's process.
        assertTrue(client.onRenderProcessGone(crashed, gone(true)));
        assertNull(crashed.getParent());
        assertTrue(shadowOf(crashed).wasDestroyCalled());
    }
}
