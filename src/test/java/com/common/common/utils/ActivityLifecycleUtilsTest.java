/*
 * Follows one MainGameAct through start, stop and restart. It checks that ActivityLifecycleUtils
 * tells its AppStateListeners when the app enters and leaves the foreground, keeps UserAppHelper's
 * foreground flag in step, sends event codes through GameEngine and times the background gap. It
 * also checks the ticks SessionTracker delivers: one per minute in the foreground and one for the
 * rest when the app leaves. The looper clock and ShadowSystemClock drive all the timing.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.common.AppStateListener;
import com.common.common.UserAppHelper;
import com.common.game.MainGameAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import gameengine.GameEngine;
import session.SessionTracker;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleUtilsTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Records each transition in order, so the whole sequence can be compared as one list.
     */
    private final AppStateListener listener = new AppStateListener() {
        @Override
        public void onAppEnterForeground() {
            events.add("foreground");
        }

        @Override
        public void onAppEnterBackground() {
            events.add("background");
        }
    };
    private ActivityLifecycleUtils utils;

    @Before
    public void setUp() throws Exception {
        utils = ActivityLifecycleUtils.getInstance(RuntimeEnvironment.getApplication());
        // The singleton outlives each test's application in the shared sandbox; activities that
        // earlier tests left started must not count here.
        Field count = ActivityLifecycleUtils.class.getDeclaredField("activityCount");
        count.setAccessible(true);
        count.setInt(utils, 0);
        utils.addListener(listener);
    }

    @After
    public void tearDown() {
        utils.removeListener(listener);
    }

    /**
     * Collects the event codes sent to GameEngine since its list was last cleared.
     */
    private static List<String> receivedCodes() {
        List<String> codes = new ArrayList<>();
        for (GameEngine.Received received : GameEngine.getReceived()) {
            codes.add(received.eventCode);
        }
        return codes;
    }

    @Test
    public void mainGameActGoesToBackgroundAndComesBack() {
        List<long[]> ticks = new ArrayList<>();
        // Each tick records the running total and the seconds since the previous tick.
        SessionTracker.getInstance().registerTimeListener((total, interval) -> ticks.add(new long[]{total, interval}));

        ActivityController<MainGameAct> controller = Robolectric.buildActivity(MainGameAct.class).setup();
        assertEquals(Arrays.asList("foreground"), events);
        assertTrue(UserAppHelper.isAppForeground());

        // 90 seconds in the foreground give a tick at 60 with interval 60. On stop comes a final
        // tick with interval 30, and the two totals differ by the same 30.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        // Clearing before the stop leaves only the codes sent by going to the background, such as
        // "88".
        GameEngine.clear();
        controller.pause().stop();
        assertEquals(Arrays.asList("foreground", "background"), events);
        assertFalse(UserAppHelper.isAppForeground());
        assertTrue(receivedCodes().contains("88"));
        // Session time: a tick a minute in, the rest when the app left the foreground.
        assertEquals(2, ticks.size());
        assertEquals(60, ticks.get(0)[1]);
        assertEquals(30, ticks.get(1)[1]);
        assertEquals(30, ticks.get(1)[0] - ticks.get(0)[0]);

        // Five seconds in the background are measured as 5000 ms at restart. The background time
        // produces no tick, so the tick count stays at 2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        GameEngine.clear();
        controller.start();
        assertEquals(Arrays.asList("foreground", "background", "foreground"), events);
        assertTrue(UserAppHelper.isAppForeground());
        assertEquals(5000, utils.getBackgroundDuration());
        assertTrue(receivedCodes().contains("87"));
        assertEquals(2, ticks.size());
    }
}
