/*
 * Checks that LiveTimeHelper raises the stored report count as foreground time crosses levels. The
 * tests drive the SessionTracker with foreground and background calls while the Robolectric main
 * looper moves the clock forward. Before each test the tracker's listener list is cleared and both
 * stored values are reset, so the count starts at "0" and live time at zero unless a test seeds
 * them.
 */
package app.statistic;

import static org.junit.Assert.assertEquals;

import com.common.common.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import session.SessionTracker;

@RunWith(RobolectricTestRunner.class)
public class LiveTimeHelperTest {
    private final SessionTracker tracker = SessionTracker.getInstance();

    @Before
    public void setUp() throws Exception {
        // Only the helper under test listens: the tracker is a singleton, and the helpers of
        // earlier app starts in the sandbox would write the same stored count.
        Field listeners = SessionTracker.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(tracker)).clear();
        // Live time is stored in milliseconds as a long and the count as a string, so the
        // assertions compare strings.
        SharedPreferencesUtil.getInstance().setLong("session_live_time_ms", 0L);
        SharedPreferencesUtil.getInstance().setString("liveTimeUpedCount", "0");
    }

    private String reportedCount() {
        return SharedPreferencesUtil.getInstance().getString("liveTimeUpedCount", "");
    }

    /**
     * Runs one foreground session of the given length. Idling the main looper for that many
     * seconds moves the clock so the tracker's timed work fires, and onBackground then closes the
     * session so its time reaches the listeners.
     */
    private void foreground(int seconds) {
        tracker.onForeground();
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        tracker.onBackground();
    }

    @Test
    public void eachLevelIsReportedOnceWhenTheLiveTimeReachesIt() {
        new LiveTimeHelper().init(RuntimeEnvironment.getApplication());
        // Four minutes reach the first level. One more minute, five in all, reaches the second.
        // Four further minutes, nine in all, reach no new level, so the count stays at 2.
        foreground(4 * 60);
        assertEquals("1", reportedCount());
        foreground(60);
        assertEquals("2", reportedCount());
        foreground(4 * 60);
        assertEquals("2", reportedCount());
    }

    @Test
    public void aNewStartGoesOnFromTheStoredLiveTime() {
        // 59 minutes live and the levels up to 40 minutes reported by earlier runs.
        SharedPreferencesUtil.getInstance().setLong("session_live_time_ms", 59 * 60 * 1000L);
        SharedPreferencesUtil.getInstance().setString("liveTimeUpedCount", "7");
        new LiveTimeHelper().init(RuntimeEnvironment.getApplication());
        // One more minute makes 60 live minutes, the next level after the seven already counted,
        // so the count goes from 7 to 8.
        foreground(60);
        assertEquals("8", reportedCount());
    }
}
