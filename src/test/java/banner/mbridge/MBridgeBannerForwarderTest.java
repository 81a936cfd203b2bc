/*
 * Checks that MBridgeBannerForwarder, set as an MBBannerView's banner listener, passes banner
 * events on to a Google MediationBannerListener. It also reports ad events to Firebase, tagged
 * with the ad id, the scene and the banner's request id. The listener appends a short tag for each
 * callback, so the call order can be compared as one string. A second banner with an empty unit id
 * covers the failure path: an AdError for the listener and an ad_request_fail report with error
 * code -999.
 */
package banner.mbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;

import app.statistic.FirebaseHelper;

import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.firebase.analytics.FirebaseAnalyticsProvider;
import com.mbridge.msdk.out.MBBannerView;

import locator.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MBridgeBannerForwarderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * An adapter with nothing overridden; only its identity matters, so onAdLoaded records true
     * when it gets this same object back.
     */
    private final MediationBannerAdapter adapter = new MediationBannerAdapter() {
    };
    private final MediationBannerListener listener = new MediationBannerListener() {
        @Override
        public void onAdLoaded(MediationBannerAdapter bannerAdapter) {
            // The appended boolean shows whether the forwarder handed over the adapter it was
            // built with.
            calls.add("loaded" + (bannerAdapter == adapter));
        }

        @Override
        public void onAdFailedToLoad(MediationBannerAdapter bannerAdapter, AdError error) {
            calls.add("failed:" + error.getMessage());
        }

        @Override
        public void onAdOpened(MediationBannerAdapter bannerAdapter) {
            calls.add("opened");
        }

        @Override
        public void onAdClosed(MediationBannerAdapter bannerAdapter) {
            calls.add("closed");
        }

        @Override
        public void onAdLeftApplication(MediationBannerAdapter bannerAdapter) {
            calls.add("left");
        }

        @Override
        public void onAdClicked(MediationBannerAdapter bannerAdapter) {
            calls.add("clicked");
        }
    };

    /** The Firebase stand-in the app's events reach (FirebaseHelper keeps the first one it finds). */
    private FirebaseAnalyticsProvider firebase() {
        // Reads the cached provider first, because once FirebaseHelper has cached one, events go
        // there; the locator's registration is used only when nothing is cached.
        Object cached = ReflectionHelpers.getStaticField(FirebaseHelper.class, "firebaseProvider");
        return (FirebaseAnalyticsProvider) (cached != null ? cached
                : ServiceLocator.getInstance().getService(FirebaseProvider.class));
    }

    /**
     * Scans every event of one name and keeps the last one whose ad_id matches, so reports for
     * other ads are ignored. It fails the test if none match.
     */
    private Map<String, Object> lastReport(String event, String adId) {
        Map<String, Object> found = null;
        for (FirebaseAnalyticsProvider.Event e : firebase().getEvents(event)) {
            if (adId.equals(e.params.get("ad_id"))) {
                found = e.params;
            }
        }
        assertNotNull(event + " reported for " + adId, found);
        return found;
    }

    @Test
    public void bannerEventsReachGoogleListenerAndAdReporter() {
        MBBannerView banner = new MBBannerView(app);
        banner.init("placement-1", "unit-1");
        // Starting the banner hidden lets the test show that a successful load makes it visible.
        banner.setVisibility(View.GONE);
        MBridgeBannerForwarder forwarder = new MBridgeBannerForwarder(listener, banner, adapter, "ad-7", "home");
        banner.setBannerAdListener(forwarder);

        banner.load();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("home", lastReport("ad_request_success", "ad-7").get("scene"));
        assertEquals(banner.getRequestId(), lastReport("ad_show", "ad-7").get("request_id"));

        banner.performClick();
        assertEquals(banner.getRequestId(), lastReport("ad_click", "ad-7").get("request_id"));

        // In the expected list below, the click yields clicked then left, the full-screen calls
        // yield opened then closed, and release adds nothing.
        forwarder.showFullScreen(null);
        forwarder.closeFullScreen(null);
        banner.release();
        assertEquals("[loadedtrue, clicked, left, opened, closed]", calls.toString());

        MBBannerView noUnit = new MBBannerView(app);
        noUnit.init("placement-1", "");
        noUnit.setBannerAdListener(new MBridgeBannerForwarder(listener, noUnit, adapter, "ad-8", "home"));
        noUnit.load();
        // An empty unit id fails the load with the message "unit id is empty", which reaches both
        // the listener and the ad_request_fail report.
        assertEquals("failed:unit id is empty", calls.get(calls.size() - 1));
        Map<String, Object> error = lastReport("ad_request_fail", "ad-8");
        assertEquals(-999, error.get("error_code"));
        assertEquals("unit id is empty", error.get("error_msg"));
    }
}
