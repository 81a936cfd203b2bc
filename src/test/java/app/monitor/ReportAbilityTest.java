/*
 * Exercises crash, caught-exception, page-history and big-image reporting under Robolectric. Each
 * test can swap the crash ability's defaultHandler for a lambda that records what is handed on.
 * tearDown restores that handler and destroys any activity the test launched. Reports are read
 * either from the COM-APM log tag and a ReportServer that receives uploaded logs, or from
 * RecordingReport, which is passed to an ability through OptionConfig. Exceptions are thrown on a
 * thread named game-worker, so the uncaught path runs away from the test thread and the name can
 * be checked in the report.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.apm.bean.ReportEvent;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;
import com.common.common.R;
import com.common.game.MainGameAct;

import event.Type;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import reportserver.ReportServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportAbilityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Throwable> handedOn = new CopyOnWriteArrayList<>();
    private final CrashAbility crash = CrashAbility.getInstance();
    /**
     * CrashAbility is one instance per process, so the handler found when the test object is made
     * is saved here and put back in tearDown.
     */
    private final Thread.UncaughtExceptionHandler savedPrevious = crash.defaultHandler;
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        crash.defaultHandler = savedPrevious;
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Records what the abilities report, and the text of each event's log file. */
    private static final class RecordingReport implements EventDataReportInterface {
        final List<ReportEvent> events = new CopyOnWriteArrayList<>();
        final List<String> logs = new CopyOnWriteArrayList<>();
        /**
         * Counted down by the first log report; await() uses it to know that a report has been
         * made.
         */
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void eventDataReport(ReportEvent event, boolean flushLog) {
            events.add(event);
        }

        @Override
        public boolean eventLogReport(File logFile, Type eventType) {
            try {
                logs.add(new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                logs.add(e.toString());
            }
            done.countDown();
            return false;
        }

        /**
         * Waits up to 10 s for a log report, then returns the first recorded event. This relies on
         * the event being recorded before its log file is reported.
         */
        ReportEvent await() throws InterruptedException {
            assertTrue("no report made", done.await(10, TimeUnit.SECONDS));
            return events.get(0);
        }
    }

    private void throwOnThread(Throwable error) throws InterruptedException {
        Thread worker = new Thread(() -> {
            // A RuntimeException is thrown as it is, so the handler receives the very same object.
            // Any other throwable is wrapped so the lambda can throw it.
            throw error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
        }, "game-worker");
        worker.start();
        // The join is bounded at 15 s. The uncaught handler runs on the worker before it ends, so
        // its work is done when join returns.
        worker.join(15000);
    }

    @Test
    public void uncaughtExceptionInRunningAppIsReportedUploadedAndHandedOn() throws Exception {
        controller = Robolectric.buildActivity(MainGameAct.class).setup();
        // Records each throwable that the crash ability passes to its previous handler.
        crash.defaultHandler = (thread, error) -> handedOn.add(error);
        // Listens at the app's apm_report_url, where the crash log upload is sent.
        ReportServer server = ReportServer.start(app.getString(R.string.apm_report_url));
        // The root cause is the inner IllegalArgumentException, and the report is expected to name
        // it rather than the wrapper.
        IllegalStateException crashError = new IllegalStateException("wrapper", new IllegalArgumentException("root cause"));
        try {
            throwOnThread(crashError);
        } finally {
            // The server is stopped only after the worker thread has ended, by which point the
            // upload has been received.
            server.stop();
        }

        // The crash is handed on exactly once, as the same object.
        assertEquals(List.of(crashError), handedOn);
        boolean recorded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("COM-APM")) {
            // The log line must carry the event type, the root cause, and the thread name followed
            // by a quote.
            recorded |= item.msg.contains("Report: CRASH_JAVA")
                    && item.msg.contains("java.lang.IllegalArgumentException: root cause")
                    && item.msg.contains(":game-worker\"");
        }
        assertTrue("crash event not recorded", recorded);
        List<String> uploaded = server.getReceivedLogs();
        assertEquals(1, uploaded.size());
        // The uploaded log holds the other threads' stacks including game-worker, the page history
        // with the activity's onResumed entry, and a logcat section.
        assertTrue(uploaded.get(0).contains("---------- otherThread ----------\n\"game-worker\""));
        assertTrue(uploaded.get(0).contains(MainGameAct.class.getName() + " onResumed"));
        assertTrue(uploaded.get(0).contains("---------- logcat ----------"));
    }

    @Test
    public void crashOutsideSamplingIsDroppedButHandedOn() throws Exception {
        RecordingReport report = new RecordingReport();
        // The first rate is 0 here, where the other tests use 100, so this crash falls outside
        // sampling.
        crash.init(new OptionConfig(app, 0, 100, report));
        crash.defaultHandler = (thread, error) -> handedOn.add(error);
        RuntimeException error = new RuntimeException("not sampled");

        throwOnThread(error);

        assertEquals(List.of(error), handedOn);
        assertTrue(report.events.isEmpty());
    }

    @Test
    public void caughtJavaErrorIsReportedWithRootCauseAndPageHistory() throws Exception {
        ActivityMonitorAbility monitor = ActivityMonitorAbility.getInstance();
        // logBuilder is shared across the process, so only the part added from this point on is
        // taken as this test's history.
        int historyStart = monitor.logBuilder.length();
        // Pausing and stopping adds onStopped after onCreated and onResumed.
        controller = Robolectric.buildActivity(MainGameAct.class).setup().pause().stop();
        String history = monitor.logBuilder.substring(historyStart);
        RecordingReport report = new RecordingReport();
        ExceptionAbility.getInstance().optionConfig = new OptionConfig(app, 100, 100, report);

        ExceptionAbility.getInstance().handleJavaError(new RuntimeException("outer", new IOException("disk full")));

        ReportEvent event = report.await();
        assertEquals(Type.EXCEPTION_JAVA, event.eventType);
        // The stack trace starts with the root cause, the IOException, not the outer exception.
        assertTrue(((String) event.data.get("error_thread_stack_trace")).startsWith("java.io.IOException: disk full"));
        String act = MainGameAct.class.getName();
        int created = history.indexOf(act + " onCreated");
        int resumed = history.indexOf(act + " onResumed");
        int stopped = history.indexOf(act + " onStopped");
        assertTrue(history, created >= 0 && created < resumed && resumed < stopped);
        assertTrue(report.logs.get(0).contains("---------- pageEvent ----------"));
        // The event's log file contains the page-event section and this test's history unchanged.
        assertTrue(report.logs.get(0).contains(history));
    }

    /** A screen showing a 400x400 image in a 100x100 view, and a 100x100 image that fits its view. */
    public static class ImageAct extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            ImageView big = new ImageView(this);
            big.setTag("banner");
            // A 400x400 bitmap in a 100x100 view has 16 times the pixels of its view; the second
            // image matches its view and is not reported.
            big.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
            root.addView(big, new FrameLayout.LayoutParams(100, 100));
            ImageView fitting = new ImageView(this);
            fitting.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            root.addView(fitting, new FrameLayout.LayoutParams(100, 100));
            setContentView(root);
        }
    }

    @Test
    public void imageLargerThanItsViewIsReported() throws Exception {
        RecordingReport report = new RecordingReport();
        BigImageAbility.getInstance().init(new OptionConfig(app, 100, 100, report));

        controller = Robolectric.buildActivity(ImageAct.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Moves the clock on by one second before idling the ability's own looper, so work it
        // posted with a delay up to that long runs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(BigImageAbility.getInstance().looper).idle();

        ReportEvent event = report.await();
        // Waits a little longer so that any second report would show up in the count.
        Thread.sleep(200);
        assertEquals(1, report.events.size());
        assertEquals(Type.BIG_IMAGE, event.eventType);
        assertEquals(ImageAct.class.getName(), event.data.get("act_name"));
        assertEquals("banner", event.data.get("image_tag"));
        assertEquals("400x400", event.data.get("image_size"));
        assertEquals("100x100", event.data.get("view_size"));
        // exc_ratio is (400*400)/(100*100) = 16.
        assertEquals(16f, (Float) event.data.get("exc_ratio"), 0.01f);
        assertFalse(((String) event.data.get("error_thread_stack_trace")).isEmpty());
    }
}
