package com.common.game;

import com.common.common.UserApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import remotecfg.ConfigServer;

/**
 * The run command (README): starts the program under Robolectric, its host here. It serves the
 * online config from the JSON file named by -Dconfig (an empty config without it) through the
 * config server stand-in, lets Robolectric create UserApp from the manifest, launches MainGameAct,
 * sends it to the background and back, closes it, and prints the app's log lines as it goes.
 * Surefire's suite takes *Test classes only, so this runs only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private static ConfigServer server;

    @BeforeClass
    public static void startConfigServer() throws Exception {
        ShadowLog.stream = System.out;
        String given = System.getProperty("config");
        File config;
        if (given != null) {
            config = new File(given);
        } else {
            config = File.createTempFile("config", ".json");
            config.deleteOnExit();
            String empty = "{\"code\":\"0000\",\"token\":\"v1\",\"time\":" + System.currentTimeMillis() + ",\"config\":{}}";
            Files.write(config.toPath(), empty.getBytes(StandardCharsets.UTF_8));
        }
        server = new ConfigServer(config);
        System.setProperty("remotecfg.url", "http://127.0.0.1:" + server.start(0));
    }

    @AfterClass
    public static void stopConfigServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        step("app created: " + UserApp.curApp().getClass().getName());
        ActivityController<MainGameAct> controller = Robolectric.buildActivity(MainGameAct.class);
        step("MainGameAct: create, start, resume");
        controller.setup();
        settle(3000);
        step("MainGameAct: pause, stop (the app goes to the background)");
        controller.pause().stop();
        settle(2000);
        step("MainGameAct: restart, resume (back to the foreground)");
        controller.restart().resume();
        settle(2000);
        step("MainGameAct: pause, stop, destroy");
        controller.pause().stop().destroy();
        settle(500);
        step("done");
    }

    private static void step(String text) {
        System.out.println("==== " + text);
    }

    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
