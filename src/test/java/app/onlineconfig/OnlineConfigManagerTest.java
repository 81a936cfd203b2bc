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
        System.setProperty("remotecfg.url", "http://127.0.0.1:" + server.start(0));
        // The manager is a singleton of the process; an app started by an earlier test class left one.
        Field instance = OnlineConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("remotecfg.url");
        server.stop();
        configFile.delete();
    }

    private static void writeConfig(String greeting) throws Exception {
        String json = "{\"code\":\"0000\",\"token\":\"v1\",\"time\":1700000000000,\"config\":{\"greeting\":\"" + greeting + "\"}}";
        Files.write(configFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startFetchesTheConfigAndListenersAndTheGameHearOfIt() throws Exception {
        Robolectric.buildActivity(MainGameAct.class).setup();
        OnlineConfigManager manager = OnlineConfigManager.getInstance();
        long end = System.currentTimeMillis() + 10000;
        while (!manager.isConfigReady() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(manager.isConfigReady());
        assertEquals("hello", manager.getConfigValue("greeting"));
        assertEquals("v1", manager.getConfigVersion());

        // The game says it is ready: it gets the load state held for it, code 83 with state 2.
        GameEngine.clear();
        manager.refreshListeners();
        List<GameEngine.Received> received = GameEngine.getReceived();
        assertEquals(1, received.size());
        assertEquals("83", received.get(0).eventCode);
        assertEquals("{\"code\":2}", received.get(0).json);

        CountDownLatch heard = new CountDownLatch(1);
        manager.addConfigSuccessListener(heard::countDown);
        writeConfig("hi");
        assertTrue(manager.refreshOnline(true));
        assertTrue(heard.await(10, TimeUnit.SECONDS));
        assertEquals("hi", manager.getConfigValue("greeting"));
    }
}
