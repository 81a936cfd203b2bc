/*
 * Robolectric tests for InterstitialCooldownManager, which turns install age (activeDays), stored
 * daily ad scores and rewarded-video completion records into an interstitial cooldown. It reports
 * that cooldown as an ad_cooldown Firebase event and applies it to AdsManagerHelper. The manager
 * caches its results in static fields, so setUp and apply clear them by reflection before each
 * run. Online config is put in place through the store's cacheRequestResult, and events are caught
 * by a FirebaseAnalyticsProvider registered with ServiceLocator. Most tests check the parameters
 * of the latest ad_cooldown event.
 */
package ads.cooldown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.utils.ActivityLifecycleUtils;
import com.common.common.utils.DensityUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.MainGameAct;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.firebase.analytics.FirebaseAnalyticsProvider;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.onlineconfig.OnlineConfigManager;
import app.statistic.AnalyticsProxy;
import app.statistic.FirebaseHelper;
import locator.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class InterstitialCooldownManagerTest {
    /**
     * Static fields of InterstitialCooldownManager; setting all of them to null makes the next
     * call compute everything again.
     */
    private static final String[] CACHES = {"instance", "baseTime", "addTime", "activeDays", "score", "cooldownSeconds", "personalRate"};
    private FirebaseAnalyticsProvider firebase;
    private JsonObject config;

    /**
     * Reads a field and sets it first when set is true, with a null owner for static fields;
     * getDeclaredField finds only fields declared on type itself, not inherited ones.
     */
    private static Object field(Object owner, Class<?> type, String name, boolean set, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        if (set) {
            f.set(owner, value);
        }
        return f.get(owner);
    }

    /** Puts an online config in place the way a fetched one is stored. */
    private void setOnlineConfig() throws Exception {
        Object store = field(OnlineConfigManager.getInstance(), OnlineConfigManager.class, "store", false, null);
        Method save = store.getClass().getMethod("cacheRequestResult", Context.class, JsonObject.class, JsonObject.class);
        save.setAccessible(true);
        // A deep copy is stored, so later addProperty calls on config have no effect until
        // setOnlineConfig runs again; the third argument is passed as null.
        save.invoke(store, RuntimeEnvironment.getApplication(), config.deepCopy(), null);
    }

    @Before
    public void setUp() throws Exception {
        // The manager caches its results for the process; each test starts from a fresh one.
        for (String name : CACHES) {
            field(null, InterstitialCooldownManager.class, name, true, null);
        }
        // Clears FirebaseHelper's provider and the activity count, so neither carries over from an
        // earlier test.
        field(null, FirebaseHelper.class, "firebaseProvider", true, null);
        field(ActivityLifecycleUtils.getInstance(RuntimeEnvironment.getApplication()), ActivityLifecycleUtils.class, "activityCount", true, 0);
        firebase = new FirebaseAnalyticsProvider();
        ServiceLocator.getInstance().register(FirebaseProvider.class, firebase);
        // Each test starts with an interval of 0, and apply puts it back to 0 after each run.
        AdsManagerHelper.getInstance().setAdsIntInterval(0);
        SharedPreferencesUtil.getInstance().setString("SP_INTERSTITIAL_DAILY_SCORE", "");
        SharedPreferencesUtil.getInstance().setString("SP_INTERSTITIAL_COMPLETE_PLAY_RECORDS", "");
        config = new JsonObject();
        // Switch on and a back_app_time of 3, which the foreground and background checks in the
        // first test depend on.
        config.addProperty("ad_insert_diffuser_switch", "1");
        config.addProperty("back_app_time", "3");
        setOnlineConfig();
    }

    private static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        // DAY_OF_YEAR arithmetic rolls over month and year ends, so daysAgo(1) on January 1 gives
        // December 31 of the year before.
        cal.add(Calendar.DAY_OF_YEAR, -days);
        // Formatted in the default time zone, the same one Calendar.getInstance used.
        return DensityUtils.formatDate(cal.getTimeInMillis(), "yyyy-MM-dd", TimeZone.getDefault());
    }

    /** Stores day scores as {days ago, points, scored (1/0)}. */
    private static void seedScores(int[]... days) {
        StringBuilder json = new StringBuilder("[");
        for (int[] d : days) {
            // Example: seedScores(new int[]{1, 10, 1}) stores
            // [{"day":"<yesterday>","score":10,"hasScored":true}]; a comma goes before every entry
            // but the first.
            json.append(json.length() > 1 ? "," : "").append("{\"day\":\"").append(daysAgo(d[0]))
                    .append("\",\"score\":").append(d[1]).append(",\"hasScored\":").append(d[2] == 1).append("}");
        }
        SharedPreferencesUtil.getInstance().setString("SP_INTERSTITIAL_DAILY_SCORE", json.append("]").toString());
    }

    /**
     * Recomputes the cooldown as if the install were activeDays old: it clears the caches, fixes
     * activeDays, enables the manager, and checks that the cooldown reported in the last
     * ad_cooldown event is the one AdsManagerHelper received.
     */
    private Map<String, Object> apply(int activeDays) throws Exception {
        for (String name : CACHES) {
            field(null, InterstitialCooldownManager.class, name, true, null);
        }
        field(null, InterstitialCooldownManager.class, "activeDays", true, activeDays);
        InterstitialCooldownManager.getInstance().enable();
        List<FirebaseAnalyticsProvider.Event> events = firebase.getEvents("ad_cooldown");
        Map<String, Object> params = events.get(events.size() - 1).params;
        assertEquals(params.get("cooldown_seconds"), AdsManagerHelper.getInstance().getInterstitialInterval());
        AdsManagerHelper.getInstance().setAdsIntInterval(0);
        return params;
    }

    @Test
    public void adEventsAndTheAppStateDecideTheCooldown() throws Exception {
        // setup() runs create, start and resume, so the app is in the foreground from here on.
        ActivityController<MainGameAct> act = Robolectric.buildActivity(MainGameAct.class).setup();
        AnalyticsProxy.trackEvent("video_click", new HashMap<String, Object>());
        AnalyticsProxy.trackEvent("insert_close", new HashMap<String, Object>());
        // One rewarded click and one interstitial close are expected to leave a score of 10 for
        // today.
        String today = "{\"day\":\"" + daysAgo(0) + "\",\"score\":10,\"hasScored\":true}";
        // Polls every 10 ms, for at most 5 s, until today's entry shows up, as the score may be
        // written after trackEvent returns.
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (!SharedPreferencesUtil.getInstance().getString("SP_INTERSTITIAL_DAILY_SCORE", "").contains(today)
                && System.nanoTime() < deadline) {
            Thread.sleep(10);
        }
        // One ad_behavior_record per tracked event, in order: video_click gives the source
        // rewarded and insert_close gives interstitial.
        List<FirebaseAnalyticsProvider.Event> behavior = firebase.getEvents("ad_behavior_record");
        assertEquals(2, behavior.size());
        assertEquals("rewarded", behavior.get(0).params.get("source"));
        assertEquals("interstitial", behavior.get(1).params.get("source"));
        assertTrue(SharedPreferencesUtil.getInstance().getString("SP_INTERSTITIAL_DAILY_SCORE", "").contains(today));

        // The config arriving applies the cooldown through the listener the start registered.
        Object hub = field(OnlineConfigManager.getInstance(), OnlineConfigManager.class, "listenerHub", false, null);
        Method loaded = hub.getClass().getMethod("onParamLoadState", int.class);
        loaded.setAccessible(true);
        // Calls onParamLoadState with state 1 on the hub that OnlineConfigManager holds.
        loaded.invoke(hub, 1);
        List<FirebaseAnalyticsProvider.Event> cooldown = firebase.getEvents("ad_cooldown");
        assertFalse(cooldown.isEmpty());
        assertEquals(180, cooldown.get(cooldown.size() - 1).params.get("cooldown_seconds"));
        assertEquals(180, AdsManagerHelper.getInstance().getInterstitialInterval());

        InterstitialCooldownManager manager = InterstitialCooldownManager.getInstance();
        assertTrue(UserAppHelper.isAppForeground());
        // Still in the foreground right after the cooldown was applied, so it has not passed.
        assertFalse(manager.isCooldownPassed());
        act.pause().stop();
        // The first trip to the background counts as passed at once, while the second only passes
        // after back_app_time (3 s) has gone by, hence the 3.1 s sleep.
        assertTrue(manager.isCooldownPassed());
        act.restart().resume();
        act.pause().stop();
        assertFalse(manager.isCooldownPassed());
        Thread.sleep(3100);
        assertTrue(manager.isCooldownPassed());

        // With the switch off, the cooldown counts as passed as soon as the app returns to the
        // foreground.
        config.addProperty("ad_insert_diffuser_switch", "0");
        setOnlineConfig();
        act.restart().resume();
        assertTrue(manager.isCooldownPassed());
    }

    @Test
    public void baseTimeFollowsActiveDays() throws Exception {
        // Pairs of {active days, expected base seconds}; with no stored scores or records nothing
        // is added and the rate stays 1, so the cooldown equals the base time.
        int[][] table = {{0, 0}, {1, 180}, {2, 180}, {3, 140}, {8, 100}, {20, 60}};
        for (int[] row : table) {
            Map<String, Object> result = apply(row[0]);
            assertEquals("active days " + row[0], row[1], result.get("base_time"));
            assertEquals(row[1], result.get("cooldown_seconds"));
        }
    }

    @Test
    public void scoreIsWeightedByDecayAndSkipsTodayAndUnscoredDays() throws Exception {
        // Rows are {days ago, points, scored}: today's 1000 points and the unscored day 3 are left
        // out.
        int[][] days = {{0, 1000, 1}, {1, 10, 1}, {2, 20, 1}, {3, 500, 0}, {7, 999, 1}};
        seedScores(days);
        Map<String, Object> result = apply(1);
        // The expected figure equals a mean over days 1 and 2 only, weighted 1 and 0.8: (10 + 20 ×
        // 0.8) / 1.8 = 14.4444; with decayRate 0.5 it becomes (10 + 10) / 1.5 = 13.3333, so the
        // 999 points on day 7 add nothing.
        assertEquals(14.4444, (Double) result.get("score"), 0.0);
        // 170 is the one-day base of 180 plus the add_time of -10.
        assertEquals(-10, result.get("add_time"));
        assertEquals(170, result.get("cooldown_seconds"));

        config.addProperty("ad_insert_diffuser", "{\"decayRate\":0.5}");
        setOnlineConfig();
        seedScores(days);
        assertEquals(13.3333, (Double) apply(1).get("score"), 0.0);
    }

    @Test
    public void cdTimeTableMapsTheScoreToAnAdjustment() throws Exception {
        // Rows of {score, expected add_time}; -5 and -4, and 24 and 25, sit on either side of a
        // step in the table.
        int[][] table = {{-100, 20}, {-5, 20}, {-4, 0}, {24, -10}, {25, -20}, {130, -30}, {200, 0}};
        for (int[] row : table) {
            // A single scored day yesterday makes the score equal to its points.
            seedScores(new int[]{1, row[0], 1});
            assertEquals("score " + row[0], row[1], apply(1).get("add_time"));
        }
    }

    @Test
    public void completingRewardedVideosLowersTheCooldown() throws Exception {
        // Rows of {records, expected personal_rate, expected cooldown}: ten completions in a row
        // give a rate of 0.75 and 180 × 0.75 = 135 s, while one miss among ten, or only five
        // records, keep the rate at 1.0 and the cooldown at 180 s.
        String[][] records = {
                {"[true,true,true,true,true,true,true,true,true,true]", "0.75", "135"},
                {"[true,true,true,true,true,true,true,true,true,false]", "1.0", "180"},
                {"[true,true,true,true,true]", "1.0", "180"}};
        for (String[] row : records) {
            SharedPreferencesUtil.getInstance().setString("SP_INTERSTITIAL_COMPLETE_PLAY_RECORDS", row[0]);
            Map<String, Object> result = apply(1);
            assertEquals(row[0], Double.parseDouble(row[1]), (Double) result.get("personal_rate"), 0.0);
            assertEquals(Integer.parseInt(row[2]), result.get("cooldown_seconds"));
        }
    }

    @Test
    public void missingOrBrokenOnlineConfigGivesTheDefaults() throws Exception {
        // assertSame shows that the very same default object comes back both when
        // ad_insert_diffuser is missing and when it is not valid JSON.
        CooldownConfig defaults = AdInsertCoolDown.getDefaultConfig();
        assertSame(defaults, AdInsertCoolDown.getConfig());
        config.addProperty("ad_insert_diffuser", "{broken");
        setOnlineConfig();
        assertSame(defaults, AdInsertCoolDown.getConfig());

        // A partial config: levelLimit and installDay are used, a decayRate of 0 falls back to
        // 0.8, and the missing cdTimes is the default's own list.
        config.addProperty("ad_insert_diffuser", "{\"levelLimit\":2,\"decayRate\":0,\"installDay\":[{\"day\":1,\"time\":90}]}");
        setOnlineConfig();
        CooldownConfig online = AdInsertCoolDown.getConfig();
        assertEquals(2, online.levelLimit);
        assertEquals(0.8, online.decayRate, 0.0);
        assertEquals(90, online.installDays.get(0).time);
        assertSame(defaults.cdTimes, online.cdTimes);

        config.addProperty("back_app_time", "0");
        setOnlineConfig();
        // A back_app_time of 0 falls back to 20000 ms.
        assertEquals(20000L, AdInsertCoolDown.getBackAppTimeMillis());
    }
}
