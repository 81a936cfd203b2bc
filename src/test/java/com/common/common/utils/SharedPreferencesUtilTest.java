package com.common.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();

    @Test
    public void callsWithAndWithoutContextShareOneStoreAndTagsAreApart() {
        sp.setInt("launch_count", 3);
        sp.setLong(app, "last_launch", 1234L);
        sp.setStringWithTag("onlineSp2", "launch_count", "tagged");

        assertEquals(3, sp.getInt(app, "launch_count", -1));
        assertEquals(1234L, sp.getLong("last_launch", 0));
        assertEquals("tagged", sp.getStringWithTag("onlineSp2", "launch_count", ""));
        assertEquals(-1, sp.getIntWithTag("onlineSp2", "last_launch", -1));
    }
}
