/*
 * Drives the consent helper through the consent-information and consent-form flow under
 * Robolectric, both through a full MainGameAct launch and through direct requestConsentIfNeeded
 * calls with a recording delegate. Each test clears process-wide singletons by reflection, then
 * sets the required flag, update error and answer delay on the UserMessagingPlatform consent
 * information before building an activity. Results are read from the delegate's completion
 * messages, the latest dialog, stored preferences, the Firebase provider found through
 * ServiceLocator, and what GameEngine received. Before a form button is clicked, the worker pool
 * is drained; afterwards the main looper is idled to run the answer's callbacks.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.common.common.ConfigManager;
import com.common.common.act.v2.ActStateManager;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.workmanager.TaskScheduler;
import com.common.game.MainGameAct;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalyticsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.statistic.FirebaseHelper;

import gameengine.GameEngine;
import locator.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UmpConsentHelperTest {

    /**
     * Holds each onComplete message in order, so the tests can assert a single completion as well
     * as its text.
     */
    private final List<String> completions = new ArrayList<>();
    private final NewGDPRDelegate delegate = new NewGDPRDelegate() {
        @Override
        public void onComplete(int reasonCode, int errorCode, String message) {
            completions.add(message);
        }
    };
    private Application app;
    private ConsentInformation ump;

    @Before
    public void setUp() throws Exception {
        // The helper and the launch state are per process; each test is a new launch, whose
        // app is made after they are cleared. Events then go to this run's Firebase stand-in.
        clearSingleton(UmpConsentHelper.class, "instance");
        clearSingleton(ActStateManager.class, "instance");
        clearSingleton(FirebaseHelper.class, "firebaseProvider");
        app = RuntimeEnvironment.getApplication();
        // The required flag, error and delay set on this object are what the tests expect the
        // helper to meet on its request.
        ump = UserMessagingPlatform.getConsentInformation(app);
        // These defaults hold unless a test changes them before building an activity: consent not
        // required, no update error, and an immediate answer.
        ump.setConsentRequired(false);
        ump.setUpdateError(null);
        ump.setAnswerDelayMillis(0);
        // Clears what the game received, so the launch test only sees messages from this run.
        GameEngine.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing metaData makes later tests read the app's metadata afresh, after
        // sanYiProjSkipsTheLaunchRequest has added a flag to it.
        clearSingleton(ConfigManager.class, "metaData");
        clearSingleton(UmpConsentHelper.class, "instance");
    }

    @Test
    public void launchAsksForConsentAndGoesOnWhenTheFormCloses() throws Exception {
        ump.setConsentRequired(true);
        // Building MainGameAct runs the launch. Because consent is required, the launch shows the
        // consent form and stays unfinished while the form is open.
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertFalse(ActStateManager.getInstance().isLaunchFinished());

        // Lets the tasks that the request handed to the worker pool finish before the form is
        // answered.
        drainWorkers();
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer's callbacks are posted to the main looper, and idling runs them.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ActStateManager.getInstance().isLaunchFinished());
        assertTrue(UmpConsentHelper.getInstance().isEur(act));
        assertTrue(UmpConsentHelper.getInstance().isUserConsent(act));
        // The region answer is also persisted under the module_gdpr_ump tag with the key
        // ump_is_eur.
        assertTrue(SharedPreferencesUtil.getInstance().getBooleanWithTag("module_gdpr_ump", "ump_is_eur", false));
        assertTrue(firebase().hasDmaConsent());
        // The launch path reports its gdpr_ump_result event with the name launcher.
        assertEquals("launcher", lastEvent("gdpr_ump_result").params.get("name"));
        boolean toldGame = false;
        for (GameEngine.Received received : GameEngine.getReceived()) {
            // Looks for any message with event code 91 whose JSON contains "result":true.
            toldGame |= "91".equals(received.eventCode) && received.json.contains("\"result\":true");
        }
        assertTrue(toldGame);
    }

    @Test
    public void launchWhereConsentIsNotRequiredLeavesDmaConsentUnset() {
        Robolectric.buildActivity(MainGameAct.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ActStateManager.getInstance().isLaunchFinished());
        // With no consent required, the launch still finishes but leaves DMA consent unset.
        assertFalse(firebase().hasDmaConsent());
    }

    @Test
    public void notRequiredCompletesWithoutFormAndTheTimeoutIsCancelled() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        UmpConsentHelper.getInstance().requestConsentIfNeeded(act, delegate);
        // Four seconds is past the timeout window; a timeout that was not cancelled would add a
        // second completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(List.of("onConsentFormDismissed"), completions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // When no consent is required, isEur is false and isUserConsent is true.
        assertFalse(UmpConsentHelper.getInstance().isEur(act));
        assertTrue(UmpConsentHelper.getInstance().isUserConsent(act));
    }

    @Test
    public void formDismissedWithoutConsentIsStored() throws Exception {
        // The negative button answers the form without giving consent.
        Activity act = answerForm(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(List.of("onConsentFormDismissed"), completions);
        assertFalse(UmpConsentHelper.getInstance().isUserConsent(act));
        // A new process reads the stored answer.
        clearSingleton(UmpConsentHelper.class, "instance");
        // The instance was just cleared, so this result comes from storage and not from memory.
        assertFalse(UmpConsentHelper.getInstance().isUserConsent(act));
        assertTrue(UmpConsentHelper.getInstance().isEur(act));

        // A TCF purpose string with every purpose refused is no consent either.
        PreferenceManager.getDefaultSharedPreferences(act).edit().putString("IABTCF_PurposeConsents", "0000000000").commit();
        // Called with true and 2; the assertion shows that this purpose string yields no consent.
        UmpConsentHelper.getInstance().updateConsentState(true, act, 2);
        assertFalse(UmpConsentHelper.getInstance().isUserConsent(act));
    }

    @Test
    public void updateFailureCompletesAndReportsTheFailedRequest() throws Exception {
        // The consent-info update fails, so the helper is expected to complete with the failure
        // message and show no form.
        ump.setUpdateError(new FormError(1, "network error"));
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        UmpConsentHelper.getInstance().requestConsentIfNeeded(act, delegate);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Drained so that work handed to the pool has finished before the reported events are
        // read.
        drainWorkers();

        assertEquals(List.of("onConsentInfoUpdateFailure"), completions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The request-duration event records "fail" as its result for the failed update.
        assertEquals("fail", lastEvent("gdpr_ump_request_duration").params.get("result"));
    }

    @Test
    public void timeoutCompletesOnceAndALaterRequestCompletesAgain() {
        // The answer arrives after 5000 ms, which is later than the helper's timeout.
        ump.setAnswerDelayMillis(5000);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        UmpConsentHelper.getInstance().requestConsentIfNeeded(act, delegate);
        // After 3 s the timeout has already completed the delegate with "Timeout".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("Timeout"), completions);

        // The late answer does not complete the delegate a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("Timeout"), completions);

        // A fresh request after a timeout is not blocked by the earlier one; with an immediate
        // answer it completes again.
        ump.setAnswerDelayMillis(0);
        UmpConsentHelper.getInstance().requestConsentIfNeeded(act, delegate);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Timeout", "onConsentFormDismissed"), completions);
    }

    @Test
    public void sanYiProjSkipsTheLaunchRequest() throws Exception {
        ump.setConsentRequired(true);
        // Clearing metaData makes the config re-read the package metadata, so the SanYiProj flag
        // added next is seen. The helper is rebuilt after the flag is set.
        clearSingleton(ConfigManager.class, "metaData");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("SanYiProj", true);
        clearSingleton(UmpConsentHelper.class, "instance");
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();

        UmpConsentHelper.getInstance().requestConsentIfNeeded(act, delegate);
        // The skip completes synchronously, before any looper idling.
        assertEquals(List.of("sanyi proj, skip."), completions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Neither a timeout nor a late answer adds a second completion.
        assertEquals(1, completions.size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Requests consent where it is required and answers the form with the given button. */
    private Activity answerForm(int button) throws Exception {
        ump.setConsentRequired(true);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        UmpConsentHelper.getInstance().requestConsentIfNeeded(act, delegate);
        shadowOf(Looper.getMainLooper()).idle();
        // While the form is showing, nothing has completed yet.
        assertTrue(completions.isEmpty());
        drainWorkers();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    private static FirebaseAnalyticsProvider firebase() {
        return (FirebaseAnalyticsProvider) ServiceLocator.getInstance().getService(FirebaseProvider.class);
    }

    private static FirebaseAnalyticsProvider.Event lastEvent(String name) {
        // Returns the most recent event with that name, and fails with the name when none was
        // reported.
        List<FirebaseAnalyticsProvider.Event> events = firebase().getEvents(name);
        assertFalse(name + " not reported", events.isEmpty());
        return events.get(events.size() - 1);
    }

    /** Waits until the tasks already handed to the worker pool are done: every worker then runs a barrier task. */
    private static void drainWorkers() throws Exception {
        ExecutorService executor = TaskScheduler.getExecutor();
        // One barrier per possible worker. Each barrier counts down and then waits on the latch
        // until all of them have started, so together they hold every thread at once. That can
        // only happen once the tasks queued before them have left the threads.
        int workers = ((ThreadPoolExecutor) executor).getMaximumPoolSize();
        final CountDownLatch latch = new CountDownLatch(workers);
        List<Future<?>> barriers = new ArrayList<>();
        for (int i = 0; i < workers; i++) {
            barriers.add(executor.submit(() -> {
                latch.countDown();
                latch.await(10, TimeUnit.SECONDS);
                return null;
            }));
        }
        for (Future<?> barrier : barriers) {
            // A barrier that does not finish within 10 s fails the test with a TimeoutException.
            barrier.get(10, TimeUnit.SECONDS);
        }
    }

    private static void clearSingleton(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The target object is null, so only static fields can be reset this way.
        f.set(null, null);
    }
}
