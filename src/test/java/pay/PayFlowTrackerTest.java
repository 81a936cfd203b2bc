/*
 * Checks that PayFlowTracker sends pay_performance events only when its performanceEnabled switch
 * is on. The test registers a fresh FirebaseAnalyticsProvider and caches an online config with
 * enable_pay_performance set to "0" through the config manager's store, then sees no event from a
 * timed pay step. It then sets the switch directly and checks that a result for an unstarted order
 * is ignored, while the started order gives one event with action, result and a duration of at
 * least the 20 ms slept.
 */
package pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.firebase.analytics.FirebaseAnalyticsProvider;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import app.onlineconfig.OnlineConfigManager;
import app.statistic.FirebaseHelper;
import locator.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTrackerTest {

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void payStepsAreTimedOnlyWhenEnablePayPerformanceIsOn() throws Exception {
        // Nulls the helper's static provider field, then registers a new provider whose recorded
        // events the test reads.
        field(FirebaseHelper.class, "firebaseProvider").set(null, null);
        FirebaseAnalyticsProvider firebase = new FirebaseAnalyticsProvider();
        ServiceLocator.getInstance().register(FirebaseProvider.class, firebase);
        // The switch is read once, when the tracker is first used.
        JsonObject config = new JsonObject();
        config.addProperty("enable_pay_performance", "0");
        Object store = field(OnlineConfigManager.class, "store").get(OnlineConfigManager.getInstance());
        // The method is looked up on the store's runtime class; it is given the app context, the
        // config to cache, and null for its third argument.
        Method save = store.getClass().getMethod("cacheRequestResult", Context.class, JsonObject.class, JsonObject.class);
        save.setAccessible(true);
        save.invoke(store, RuntimeEnvironment.getApplication(), config, null);

        PayFlowTracker.startPayFlow();
        Thread.sleep(20);
        PayFlowTracker.reportBeforePay(true, "order1", "");
        assertEquals(0, firebase.getEvents("pay_performance").size());

        // Setting the static field forces timing on for the rest of the test without caching
        // another config.
        field(PayFlowTracker.class, "performanceEnabled").set(null, true);
        PayFlowTracker.startPayResult("order2");
        Thread.sleep(20);
        // order3 was never started, so reporting its result sends nothing.
        PayFlowTracker.reportPayResult(true, "order3");
        assertEquals(0, firebase.getEvents("pay_performance").size());
        // order2 matches the pay result started above, so its failed result produces the one
        // event.
        PayFlowTracker.reportPayResult(false, "order2");
        List<FirebaseAnalyticsProvider.Event> events = firebase.getEvents("pay_performance");
        assertEquals(1, events.size());
        Map<String, Object> params = events.get(0).params;
        assertEquals("pay_result", params.get("action"));
        assertEquals("failed", params.get("result"));
        // The duration covers at least the 20 ms sleep between startPayResult and reportPayResult.
        assertTrue((Long) params.get("_duration_ms") >= 20);
    }
}
