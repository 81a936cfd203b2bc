/*
 * Tests the statistics path from app events to the Firebase provider registered in ServiceLocator,
 * whose recorded events are read back by name. setUp clears the StatisticManager and
 * FirebaseHelper singletons through reflection, registers a new provider and stores an empty
 * online config, so no test sees another's cached state. The tests cover the cold launch and
 * foreground events, per-game counters, sampling of UI events by a stored user ratio, once-only
 * logging backed by stored flags, and the online event filter.
 */
package app.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.common.utils.ActivityLifecycleUtils;
import com.common.common.utils.AppLaunchTracker;
import com.common.common.utils.EventLogger;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.MainGameAct;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.firebase.analytics.FirebaseAnalyticsProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import app.onlineconfig.OnlineConfigManager;
import locator.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class StatisticManagerTest {
    /**
     * Provider registered for the current test; getEvents returns the events of one name that
     * reached it, in order.
     */
    private FirebaseAnalyticsProvider firebase;

    /** Puts an online config in place the way a fetched one is stored. */
    static void setOnlineConfig(JsonObject config) throws Exception {
        Field store = OnlineConfigManager.class.getDeclaredField("store");
        store.setAccessible(true);
        Object cache = store.get(OnlineConfigManager.getInstance());
        // The method is looked up on the store's runtime class with exact parameter types
        // (Context, JsonObject, JsonObject), so a renamed or re-typed method makes this throw
        // NoSuchMethodException.
        java.lang.reflect.Method save = cache.getClass().getMethod("cacheRequestResult", Context.class, JsonObject.class, JsonObject.class);
        save.setAccessible(true);
        save.invoke(cache, RuntimeEnvironment.getApplication(), config, null);
    }

    /**
     * Writes a static field by name, private ones included; the null target only works because the
     * field is static.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // Singletons outlive the app of one test: start from a fresh manager and stand-in.
        setStatic(StatisticManager.class, "instance", null);
        // FirebaseHelper keeps the provider it found in this static field; clearing it makes the
        // next lookup find the provider registered below.
        setStatic(FirebaseHelper.class, "firebaseProvider", null);
        firebase = new FirebaseAnalyticsProvider();
        ServiceLocator.getInstance().register(FirebaseProvider.class, firebase);
        setOnlineConfig(new JsonObject());
    }

    private HashMap<String, Object> game(String name) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_name", name);
        return params;
    }

    @Test
    public void eventsFromTheStartReachFirebaseAndTheCounters() throws Exception {
        // Resetting the cold-launch flag and the started-activity count makes the next activity
        // start count as the app's first start.
        setStatic(AppLaunchTracker.class, "coldLaunchReported", false);
        Field count = ActivityLifecycleUtils.class.getDeclaredField("activityCount");
        count.setAccessible(true);
        count.set(ActivityLifecycleUtils.getInstance(RuntimeEnvironment.getApplication()), 0);
        // The 50 ms sleep before the activity is built is what the _duration_ms >= 50 assertion
        // below relies on.
        Thread.sleep(50);
        Robolectric.buildActivity(MainGameAct.class).setup();

        List<FirebaseAnalyticsProvider.Event> launch = firebase.getEvents("app_launch");
        assertEquals(1, launch.size());
        assertEquals("cold_launch", launch.get(0).params.get("type"));
        assertTrue((Long) launch.get(0).params.get("_duration_ms") >= 50);
        assertEquals(1, firebase.getEvents("app_foreground").size());

        // Two starts and one gaming event for the same game. The second start reports total_count
        // 2, and the first gaming event also reports 2. The game name is then the manager's
        // current one.
        AnalyticsProxy.trackEvent("start", game("stats_job_game"));
        AnalyticsProxy.trackEvent("start", game("stats_job_game"));
        AnalyticsProxy.trackEvent("gaming", game("stats_job_game"));
        assertEquals(2, firebase.getEvents("start").get(1).params.get("total_count"));
        assertEquals(2, firebase.getEvents("gaming").get(0).params.get("total_count"));
        assertEquals("stats_job_game", StatisticManager.getInstance().getGameName());
    }

    @Test
    public void uiEventsAreSampledAgainstTheStoredUserRatio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With a stored user ratio of 40, a UIAndElementRatio of "40" lets the event through and
        // "39" drops it. These two cases fix the boundary: an equal ratio passes and one below
        // drops.
        SharedPreferencesUtil.getInstance().setInt(app, "app_user_ratio", 40);
        JsonObject config = new JsonObject();
        config.addProperty("UIAndElementRatio", "40");
        setOnlineConfig(config);
        AnalyticsProxy.trackEvent("ui_open", new HashMap<String, Object>());
        assertEquals(1, firebase.getEvents("ui_open").size());

        // The same JsonObject is changed and stored again; the count stays at 1 because the second
        // event is dropped.
        config.addProperty("UIAndElementRatio", "39");
        setOnlineConfig(config);
        AnalyticsProxy.trackEvent("ui_open", new HashMap<String, Object>());
        assertEquals(1, firebase.getEvents("ui_open").size());

        // A user without a ratio gets one from 1 to 100 and keeps it.
        setStatic(StatisticManager.class, "instance", null);
        // A stored ratio of 0 counts as no ratio. A fresh manager then picks a ratio from 1 to 100
        // and writes it back under the same key.
        SharedPreferencesUtil.getInstance().setInt(app, "app_user_ratio", 0);
        int ratio = StatisticManager.getInstance().getUserRatio();
        assertTrue(ratio >= 1 && ratio <= 100);
        assertEquals(ratio, SharedPreferencesUtil.getInstance().getInt(app, "app_user_ratio", 0));
    }

    @Test
    public void onceOnlyEventsAreLoggedOnce() {
        // A name logged with values is sent only once. A labelled event is sent once per name and
        // label pair, so labels a and b give two events.
        EventLogger.logEventOnceWithValues("stats_once_values", 1);
        EventLogger.logEventOnceWithValues("stats_once_values", 1);
        EventLogger.logEventOnceLabel("stats_once_label", "a");
        EventLogger.logEventOnceLabel("stats_once_label", "a");
        EventLogger.logEventOnceLabel("stats_once_label", "b");
        assertEquals(1, firebase.getEvents("stats_once_values").size());
        assertEquals(2, firebase.getEvents("stats_once_label").size());

        // Removing the stored flag lets the event go out once more.
        UserAppHelper.clearPref("app_new_event_stats_once_values");
        EventLogger.logEventOnceWithValues("stats_once_values", 1);
        UserAppHelper.removePref(RuntimeEnvironment.getApplication(), "app_event_stats_once_label_label_a");
        EventLogger.logEventOnceLabel("stats_once_label", "a");
        assertEquals(2, firebase.getEvents("stats_once_values").size());
        assertEquals(3, firebase.getEvents("stats_once_label").size());

        // The map default is not a once-only helper.
        EventLogger.logEventWithMapDefault("stats_map", game("a"));
        EventLogger.logEventWithMapDefault("stats_map", game("a"));
        assertEquals(2, firebase.getEvents("stats_map").size());
    }

    @Test
    public void eventsNamedInTheOnlineFilterAreDropped() {
        // The filter takes a comma-separated list of names; each listed name is dropped and
        // unlisted names still pass.
        EventFilter.getInstance().update(new JsonPrimitive("stats_blocked,stats_other"));
        AnalyticsProxy.trackEvent("stats_blocked", new HashMap<String, Object>());
        AnalyticsProxy.trackEvent("stats_other", new HashMap<String, Object>());
        AnalyticsProxy.trackEvent("stats_passed", new HashMap<String, Object>());
        assertEquals(0, firebase.getEvents("stats_blocked").size());
        assertEquals(0, firebase.getEvents("stats_other").size());
        assertEquals(1, firebase.getEvents("stats_passed").size());
        // The filter is a singleton that outlives the test, so it is updated with null once the
        // checks are done.
        EventFilter.getInstance().update(null);
    }
}
