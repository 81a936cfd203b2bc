/*
 * Checks how the PrivacyBaseProvider picks the terms and privacy URLs and whether it shows privacy
 * links. A local ConfigServer serves TermsServiceUrl as an online param. localConfig swaps
 * ConfigManager's cached manifest meta-data for given key and value pairs, and the @After hook
 * clears it again. The test launches MainGameAct, waits for the online config, sets the app region
 * preference to "kr", and reads each opened URL from the next activity started on the application.
 */
package privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.onlineconfig.OnlineConfigManager;

import com.common.common.ConfigManager;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.MainGameAct;
import com.common.route.privacy.PrivacyBaseProvider;

import locator.ServiceLocator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import remotecfg.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyBaseProviderImplTest {
    private static File configFile;
    private static ConfigServer server;

    // Before Robolectric starts the app: the start fetches the online params from the stand-in.
    @BeforeClass
    public static void startServer() throws Exception {
        configFile = File.createTempFile("privacy", ".json");
        String json = "{\"code\":\"0000\",\"token\":\"p1\",\"time\":1700000000000,"
                + "\"config\":{\"TermsServiceUrl\":\"https://terms.example/online\"}}";
        // The only online param is TermsServiceUrl, so the privacy URL has to come from the local
        // config.
        Files.write(configFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
        server = new ConfigServer(configFile);
        System.setProperty("remotecfg.url", "http://127.0.0.1:" + server.start(0));
        // The config manager singleton is cleared so the app start builds one that fetches from
        // this server.
        ReflectionHelpers.setStaticField(OnlineConfigManager.class, "instance", null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        configFile.delete();
    }

    @After
    public void rereadManifestConfig() {
        // Nulls the cached bundle so a bundle set by localConfig does not carry into later tests.
        ReflectionHelpers.setStaticField(ConfigManager.class, "metaData", null);
    }

    /** The app's local config (manifest meta-data) as a test gives it. */
    private static void localConfig(String... keyValues) {
        Bundle bundle = new Bundle();
        // Arguments are read in pairs, key then value. An odd count makes keyValues[i + 1] throw
        // for the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        ReflectionHelpers.setStaticField(ConfigManager.class, "metaData", bundle);
    }

    private static String openedUrl(Application app) {
        // Each call takes the next started intent off the application's queue, so two calls in a
        // row read two different opens.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void termsAndPrivacyOpenTheOnlineOrRegionalUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(MainGameAct.class).setup().get();
        OnlineConfigManager manager = OnlineConfigManager.getInstance();
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the online config, idling the main looper on each pass; the assert
        // below fails on a timeout.
        while (!manager.isConfigReady() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(manager.isConfigReady());
        PrivacyBaseProvider provider = ServiceLocator.getInstance().getService(PrivacyBaseProvider.class);
        // With region "kr", the privacy lookup uses the _KR variant, OnlinePrivacyPolicyUrl_KR,
        // which is why the kr URL is expected below.
        SharedPreferencesUtil.getInstance().setString(app, "APPLocal", "kr");
        localConfig("OnlineTermsServiceUrl", "https://terms.example/local",
                "OnlinePrivacyPolicyUrl", "https://privacy.example/local",
                "OnlinePrivacyPolicyUrl_KR", "https://privacy.example/kr");

        // The online param TermsServiceUrl wins over the local config.
        provider.gotoTermsService(activity);
        assertEquals("https://terms.example/online", openedUrl(app));
        // No online privacy url: the local one of the app's region.
        provider.gotoPrivacyPolicy(activity);
        assertEquals("https://privacy.example/kr", openedUrl(app));

        // Shown when both links are known (online or local), not when one is missing.
        assertTrue(provider.isShowPrivacy(activity));
        localConfig("OnlineTermsServiceUrl", "https://terms.example/local");
        // The new bundle drops both local privacy keys and no online privacy URL exists, so one
        // link is missing and the result is false.
        assertFalse(provider.isShowPrivacy(activity));
    }
}
