/*
 * Tests OnlineConfigRequester and ConfigFetcher against a ConfigServer that serves a file from a
 * temporary folder. The scheduler's HandlerThread looper is reached by reflection and idled
 * through Robolectric's shadow, so retry and refresh timing is checked in simulated time by
 * counting the requests the server logged. Parsing is tested directly. A/B key reporting is
 * checked through the encoded config stored in SharedPreferences. Before each test, leftover
 * OCTaskScheduler threads are ended and remotecfg.url is pointed at the new server's port.
 */
package app.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.common.common.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import remotecfg.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigRequesterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File configFile;
    private ConfigServer server;
    private OnlineConfigStore store;
    private OnlineConfigRequester requester;

    /**
     * Ends the schedulers that apps started by earlier tests left running: their requests would
     * also reach the stand-in server. A request already under way is waited for.
     */
    static void quitSchedulers() throws InterruptedException {
        // Finds the threads by type and name among all live threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "OCTaskScheduler".equals(thread.getName())) {
                ((HandlerThread) thread).quit();
                thread.join(15000);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        quitSchedulers();
        configFile = new File(folder.getRoot(), "config.json");
        server = new ConfigServer(configFile);
        System.setProperty("remotecfg.url", "http://127.0.0.1:" + server.start(0));
        store = new OnlineConfigStore();
        // Built fresh for each test over a new store and reporter.
        requester = new OnlineConfigRequester(RuntimeEnvironment.getApplication(), store, new OnlineConfigReporter());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void writeConfig(String json) throws Exception {
        Files.write(configFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The looper of the requester's scheduler: idling it runs the requests that are due. */
    private Looper schedulerLooper() throws Exception {
        Field scheduler = OnlineConfigRequester.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        Field thread = ConfigTaskScheduler.class.getDeclaredField("thread");
        thread.setAccessible(true);
        // The requester's scheduler field holds a ConfigTaskScheduler, and that object's thread
        // field holds the HandlerThread.
        return ((HandlerThread) thread.get(scheduler.get(requester))).getLooper();
    }

    @Test
    public void serverErrorIsRetriedEveryFiveSecondsAndPausedHalfAnHourAfterTenFailures() throws Exception {
        // No config file: the server answers 500.
        requester.initScheduler();
        Looper looper = schedulerLooper();
        // The first request runs as soon as the scheduler starts, and it fails.
        shadowOf(looper).idle();
        assertEquals(1, server.getRequests().size());
        assertFalse(store.isOnlineFetched());

        // At 4999 ms there is still only one request; the last millisecond brings the retry that
        // is due 5 s after the failure.
        shadowOf(looper).idleFor(Duration.ofMillis(4999));
        assertEquals(1, server.getRequests().size());
        shadowOf(looper).idleFor(Duration.ofMillis(1));
        assertEquals(2, server.getRequests().size());

        // Eight more 5 s steps bring the total to ten failed requests.
        for (int i = 0; i < 8; i++) {
            shadowOf(looper).idleFor(Duration.ofSeconds(5));
        }
        assertEquals(10, server.getRequests().size());
        // The config is written now, but the pause keeps it from being fetched yet.
        writeConfig("{\"code\":\"0000\",\"config\":{\"greeting\":\"hello\"}}");
        // From the tenth failure, 5 s plus 30 min minus 1 ms pass with no request; the next
        // millisecond brings the eleventh request, which succeeds.
        shadowOf(looper).idleFor(Duration.ofSeconds(5));
        shadowOf(looper).idleFor(Duration.ofMinutes(30).minusMillis(1));
        assertEquals("paused half an hour after ten failures", 10, server.getRequests().size());
        shadowOf(looper).idleFor(Duration.ofMillis(1));
        assertEquals(11, server.getRequests().size());
        assertTrue(store.isOnlineFetched());
        assertEquals("hello", store.getCachedParam("greeting"));

        // After a success the next request is half an hour later.
        shadowOf(looper).idleFor(Duration.ofMinutes(30).minusMillis(1));
        assertEquals(11, server.getRequests().size());
        shadowOf(looper).idleFor(Duration.ofMillis(1));
        assertEquals(12, server.getRequests().size());
    }

    @Test
    public void brokenOrRefusedReplyGivesNoSuccessAndKeepsTheCache() throws Exception {
        ConfigFetcher fetcher = new ConfigFetcher(requester, store, new OnlineConfigReporter());
        String good = "{\"code\":\"0000\",\"token\":\"v1\",\"config\":{\"greeting\":\"hello\"}}";
        // parse is called directly on JSON text. The first good config counts as a success and as
        // a change.
        ConfigResult first = fetcher.parse(RuntimeEnvironment.getApplication(), good);
        assertTrue(first.success);
        assertTrue(first.changed);
        assertFalse("the same config again is no change",
                fetcher.parse(RuntimeEnvironment.getApplication(), good).changed);

        // Invalid JSON and a code other than 0000 both fail, and neither replaces the cached value
        // or token.
        for (String broken : Arrays.asList("not json", "{\"code\":\"0001\",\"config\":{\"greeting\":\"bye\"}}")) {
            assertFalse(broken, fetcher.parse(RuntimeEnvironment.getApplication(), broken).success);
        }
        assertEquals("hello", store.getCachedParam("greeting"));
        assertEquals("v1", store.getCachedToken());
    }

    private static String storedAbConfig() {
        // The A/B config is stored encoded; OcLog.decode turns it back into text for the checks.
        return OcLog.decode(SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", "onlineJsonAb", ""));
    }

    @Test
    public void abKeyIsReportedOnceOnItsFirstRead() throws Exception {
        // Two A/B keys: exp_color is reported below, while exp_size is given a pending retry.
        writeConfig("{\"code\":\"0000\",\"config\":{\"greeting\":\"hello\"},\"ab\":{\"exp_color\":\"group_b\",\"exp_size\":\"large\"}}");
        requester.initScheduler();
        shadowOf(schedulerLooper()).idle();
        assertTrue(store.isOnlineFetched());
        assertTrue(storedAbConfig().contains("exp_color"));
        // Another key's report failed once and waits for its retry.
        store.saveRetryCount("exp_size", "1");

        // Only the first exp_color call is expected to send a request. The repeat and the non-A/B
        // key greeting send nothing.
        requester.reportIfPending("exp_color");
        requester.reportIfPending("exp_color");
        requester.reportIfPending("greeting");
        // The server's 0000 removes the reported key, from memory and then from the stored A/B config.
        long end = System.currentTimeMillis() + 10000;
        // The report completes away from the test thread, so the stored config is polled for up to
        // 10 s.
        while (storedAbConfig().contains("exp_color") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(storedAbConfig().contains("exp_color"));
        assertFalse(store.getAbMap().containsKey("exp_color"));
        assertTrue(storedAbConfig().contains("exp_size"));
        assertFalse("retry counters stay out of the stored A/B config", storedAbConfig().contains("_RETRY_COUNT"));
        List<String> requests = server.getRequests();
        // The two requests are the initial fetch and one report; the second logged request is
        // group_b, exp_color's value.
        assertEquals(2, requests.size());
        assertEquals("group_b", requests.get(1));

        // Once reported and removed, the key sends nothing more; the 200 ms wait gives any further
        // request time to arrive.
        requester.reportIfPending("exp_color");
        Thread.sleep(200);
        assertEquals(2, server.getRequests().size());
    }
}
