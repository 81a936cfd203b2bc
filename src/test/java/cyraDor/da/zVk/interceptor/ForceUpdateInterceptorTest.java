/*
 * Drives ForceUpdateInterceptor through launches of MainGameAct against a local ConfigServer whose
 * JSON file each test rewrites. serveConfig writes the ForceUpgrade and UpgradeAppID params with a
 * new test_version, forces a refresh, and waits until the cache holds that version, so the launch
 * sees the new values. setUp nulls the activity state, activity manager and FirebaseHelper statics
 * and sets consent to not required with no delay, so each test starts from scratch. Results come
 * from the latest dialog, the started store intent and the app_force_upgrade events the
 * FirebaseAnalyticsProvider records.
 */
package cyraDor.da.zVk.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.common.common.R;
import com.common.common.act.v2.ActManager;
import com.common.common.act.v2.ActStateManager;
import com.common.game.MainGameAct;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalyticsProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.dialog.UpgradeDialog;
import app.game.task.chain.TaskChain;
import app.onlineconfig.OnlineConfigManager;
import app.statistic.FirebaseHelper;
import locator.ServiceLocator;
import remotecfg.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateInterceptorTest {
    private static File configFile;
    private static ConfigServer server;
    /**
     * Raised by each serveConfig so every served config gets a new token and test_version, which
     * lets the wait tell it apart from the previous one.
     */
    private static int configVersion;

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts empty; each test fills it through serveConfig before the config is fetched.
        configFile = File.createTempFile("config", ".json");
        server = new ConfigServer(configFile);
        // Port 0 lets the server pick a free port, which start returns. The URL property is set
        // before the config manager singleton is rebuilt, so the new one points here.
        System.setProperty("remotecfg.url", "http://127.0.0.1:" + server.start(0));
        // The config manager is a singleton of the process: the next start makes one for this server.
        clearSingleton(OnlineConfigManager.class, "instance");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        configFile.delete();
    }

    @Before
    public void setUp() throws Exception {
        // Each test is a new launch with no screen yet; consent is not required and answers at once.
        clearSingleton(ActStateManager.class, "instance");
        clearSingleton(ActManager.class, "instance");
        // Nulls the helper's static provider field so no provider cached by an earlier test
        // carries over.
        clearSingleton(FirebaseHelper.class, "firebaseProvider");
        ConsentInformation ump = UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication());
        ump.setConsentRequired(false);
        ump.setUpdateError(null);
        ump.setAnswerDelayMillis(0);
    }

    @Test
    public void forceUpgradeShowsTheDialogAndDismissOpensTheStore() throws Exception {
        serveConfig("\"ForceUpgrade\":\"1\",\"UpgradeAppID\":\"com.example.newgame\"");
        // setup() runs create, start and resume, and the interceptor chain runs during this
        // launch.
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog);
        assertTrue(dialog.isShowing());
        // The launch counts as finished even while the upgrade dialog stays up.
        assertTrue(ActStateManager.getInstance().isLaunchFinished());
        // Showing the dialog records one event whose state is "1".
        assertEquals(List.of("1"), upgradeEventStates());

        dialog.findViewById(R.id.upgrade_button).performClick();
        // Idling the main looper lets the work posted by the click run before the dialog and
        // started activities are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // The click adds a second event with state "2" after the first.
        assertEquals(List.of("1", "2"), upgradeEventStates());
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.newgame", store.getDataString());
    }

    @Test
    public void withoutUpgradeAppIdDismissOpensTheAppsOwnPage() throws Exception {
        serveConfig("\"ForceUpgrade\":\"1\"");
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With no UpgradeAppID, the id is the app's own package name.
        assertEquals("market://details?id=" + act.getPackageName(), shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void forceUpgradeZeroShowsNoDialog() throws Exception {
        serveConfig("\"ForceUpgrade\":\"0\",\"UpgradeAppID\":\"com.example.newgame\"");
        Robolectric.buildActivity(MainGameAct.class).setup();

        // instanceof is false both when no dialog was shown and when another dialog was the
        // latest.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        assertTrue(ActStateManager.getInstance().isLaunchFinished());
        assertTrue(upgradeEventStates().isEmpty());
    }

    @Test
    public void withoutCurrentActivityTheChainGoesOn() throws Exception {
        serveConfig("\"ForceUpgrade\":\"1\"");
        final boolean[] finished = new boolean[1];

        // No activity is built in this test and setUp cleared the managers, so the interceptor has
        // no current activity. finished is read right after start without idling, so the callback
        // must run synchronously.
        new TaskChain().addInterceptor(new ForceUpdateInterceptor()).start(() -> finished[0] = true);

        assertTrue(finished[0]);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }

    /** Serves the config parameters and waits until the app's online config cache holds them. */
    private static void serveConfig(String params) throws Exception {
        // The third call, for example, serves token "t3" and test_version "3".
        String version = String.valueOf(++configVersion);
        String json = "{\"code\":\"0000\",\"token\":\"t" + version + "\",\"time\":1700000000000,"
                + "\"config\":{" + params + ",\"test_version\":\"" + version + "\"}}";
        Files.write(configFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
        OnlineConfigManager manager = OnlineConfigManager.getInstance();
        // The refresh must report that it started, or waiting for the new version would be
        // pointless.
        assertTrue(manager.refreshOnline(true));
        long end = System.currentTimeMillis() + 10000;
        // The loop idles the main looper on each pass so work the fetch posts to it can run. It
        // stops once test_version matches or after 10 s, and the assert below fails on a timeout.
        while (!version.equals(manager.getConfigValue("test_version")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(version, manager.getConfigValue("test_version"));
    }

    private static List<Object> upgradeEventStates() {
        FirebaseAnalyticsProvider firebase = (FirebaseAnalyticsProvider) ServiceLocator.getInstance().getService(FirebaseProvider.class);
        // Keeps the events in recorded order and maps each to its state param, giving for example
        // ["1", "2"] after a show and a click.
        return firebase.getEvents("app_force_upgrade").stream().map(e -> e.params.get("state")).collect(java.util.stream.Collectors.toList());
    }

    /**
     * Only works on static fields, because null is passed as the target object; setAccessible lets
     * it write private fields.
     */
    private static void clearSingleton(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
