/*
 * Checks that launching MainGameAct fetches the online config from a local ConfigServer and makes
 * it readable through OnlineConfigManager. It also checks that the game receives the load state,
 * and that a forced refresh picks up a changed file and notifies success listeners. Before any app
 * in this class starts, the server URL is set as the remotecfg.url system property and the manager
 * singleton is cleared.
 */
package app.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.game.MainGameAct;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gameengine.GameEngine;
import remotecfg.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigManagerTest {
    private static File configFile;
    private static ConfigServer server;

    // Runs before Robolectric starts the app, so the start fetches from the stand-in server.
    @BeforeClass
    public static void startServer() throws Exception {
        configFile = File.createTempFile("config", ".json");
        writeConfig("hello");
        server = new ConfigServer(configFile);
        // start(0) returns the port the server bound, which is used to build the URL.
        System.setProperty("remotecfg.url", "http://127.0.0.1:" + server.start(0));
        // The manager is a singleton of the process; an app started by an earlier test class left one.
        OnlineConfigRequesterTest.quitSchedulers();
        Field instance = OnlineConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        configFile.delete();
    }

    private static void writeConfig(String greeting) throws Exception {
        // The file is served as the reply body; code 0000, token v1 and the greeting value are
        // what the assertions expect.
        String json = "{\"code\":\"0000\",\"token\":\"v1\",\"time\":1700000000000,\"config\":{\"greeting\":\"" + greeting + "\"}}";
        Files.write(configFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** What the game received under code 83, the online config's load state. */
    private static List<String> loadStates() {
        List<String> states = new ArrayList<>();
        for (GameEngine.Received received : GameEngine.getReceived()) {
            if ("83".equals(received.eventCode)) {
                states.add(received.json);
            }
        }
        return states;
    }

    @Test
    public void startFetchesTheConfigAndListenersAndTheGameHearOfIt() throws Exception {
        GameEngine.clear();
        Robolectric.buildActivity(MainGameAct.class).setup();
        OnlineConfigManager manager = OnlineConfigManager.getInstance();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling the main looper so posted results are delivered, until a
        // code 83 message arrives.
        while (loadStates().isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(manager.isConfigReady());
        assertEquals("hello", manager.getConfigValue("greeting"));
        assertEquals("v1", manager.getConfigVersion());

        // The game's Activity is up, so the game gets the load state: code 83, state 2 (changed).
        List<String> loadStates = loadStates();
        assertEquals(1, loadStates.size());
        assertEquals("{\"code\":2}", loadStates.get(0));

        CountDownLatch heard = new CountDownLatch(1);
        manager.addConfigSuccessListener(heard::countDown);
        writeConfig("hi");
        // The file now says hi. The forced refresh must return true, and the listener must fire
        // within 10 s.
        assertTrue(manager.refreshOnline(true));
        assertTrue(heard.await(10, TimeUnit.SECONDS));
        assertEquals("hi", manager.getConfigValue("greeting"));
    }
}
