package com.common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void answersManifestMetaDataAndDefaultsForMissingKeys() {
        assertEquals("google", ConfigManager.getString("UMENG_CHANNEL", ""));
        assertEquals("none", ConfigManager.getString("NO_SUCH_KEY", "none"));
        assertTrue(ConfigManager.getBoolean("NO_SUCH_KEY", true));
        assertEquals(7, ConfigManager.getInt("NO_SUCH_KEY", 7));
    }
}
