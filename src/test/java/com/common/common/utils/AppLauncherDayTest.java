/*
 * Checks how AppLauncherDay counts launch days from the first play time, stored in seconds under
 * user_firstPlayTime in PrefsStore's preferences. Each test resets the singleton through
 * reflection. One test writes the first play time before creating the instance, so the instance
 * sees that state from the start.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherDayTest {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** A new AppLauncherDay with no launch day counted yet. */
    private AppLauncherDay freshInstance() throws Exception {
        Field instance = AppLauncherDay.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AppLauncherDay.getInstance();
    }

    /** The first play time the game keeps in its own preferences. */
    private void firstPlayedDaysAgo(int days) {
        // The time goes back the given number of days in milliseconds and is then divided into
        // whole seconds; for 3 days that is now minus 259200 s.
        int seconds = (int) ((System.currentTimeMillis() - days * DAY_MS) / 1000);
        context.getSharedPreferences(PrefsStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("user_firstPlayTime", seconds).commit();
    }

    @Test
    public void launchDayCountsCalendarDaysFromTheFirstPlay() throws Exception {
        AppLauncherDay day = freshInstance();
        // With no first play time stored, the launch day is 1; three days back gives 4, counting
        // the first day itself.
        assertEquals(1, day.getLaunchDay(context));
        firstPlayedDaysAgo(3);
        assertEquals(4, day.getLaunchDay(context));
    }

    @Test
    public void versionLaunchDaysCountEachNewDayOnce() throws Exception {
        AppLauncherDay day = freshInstance();
        // Each new value adds one to the count (1, then 2), repeating a value adds nothing, and a
        // later value 5 makes 3.
        assertEquals(1, day.countLaunchForVersion(1));
        assertEquals(2, day.countLaunchForVersion(2));
        assertEquals(2, day.countLaunchForVersion(2));
        assertEquals(3, day.countLaunchForVersion(5));
    }

    @Test
    public void countingStaysOffWhenFirstSeenAfterTheFirstDay() throws Exception {
        firstPlayedDaysAgo(2);
        AppLauncherDay day = freshInstance();
        // When the first play lies two days back before the instance exists, the index is -1 and
        // counting returns 0.
        assertEquals(-1, day.getLaunchDayIndex(context));
        assertEquals(0, day.countLaunchForVersion(4));
    }
}
