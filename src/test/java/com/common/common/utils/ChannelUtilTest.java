/*
 * Checks how ChannelUtil resolves the channel at a first start from the UMENG_CHANNEL manifest
 * meta-data. A single name is kept, a '|' list picks one entry and stores its index, and a list of
 * 'name:weight' entries picks by weight. Malformed lists give an empty channel. firstStart
 * rewrites the meta-data, clears the singleton and the stored channel and id, then creates and
 * initialises a new instance.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.common.common.UserAppHelper;
import com.common.game.MainGameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = UserAppHelper.getApplication();
    }

    /** A fresh ChannelUtil, as at a first start with the given channel meta-data. */
    private ChannelUtil firstStart(String channelMeta) throws Exception {
        // With null the meta-data already in the manifest is used unchanged.
        if (channelMeta != null) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("UMENG_CHANNEL", channelMeta);
        }
        Field instance = ChannelUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SharedPreferencesUtil.getInstance().setString(app, "UMENG_CHANNEL", "");
        SharedPreferencesUtil.getInstance().setInt(app, "UMENG_CHANNEL_ID", -1);
        ChannelUtil util = ChannelUtil.getInstance();
        util.init(app);
        return util;
    }

    @Test
    public void startResolvesTheManifestChannelAndCountsTheLaunch() throws Exception {
        Robolectric.buildActivity(MainGameAct.class).setup();
        ChannelUtil util = firstStart(null);
        // A google channel carries the region, empty while no PublishLocal is configured.
        assertEquals("google-", util.getChannel());
        assertEquals("google-", UserAppHelper.getAppKey());
        assertEquals("google-", SharedPreferencesUtil.getInstance().getString(app, "UMENG_CHANNEL", ""));

        // The launch count is also stored with the current version name as its key, and the last
        // used version is recorded as "1.0.0".
        int launches = AppLauncherDay.getInstance().getLaunchCount();
        assertTrue(launches >= 1);
        assertEquals(launches, UserAppHelper.getIntPref(VersionRecorder.getInstance().getVersionName(app), 0));
        assertEquals("1.0.0", SharedPreferencesUtil.getInstance().getString(app, "LAST_USE_VERSION", ""));
    }

    @Test
    public void singleChannelIsKept() throws Exception {
        ChannelUtil util = firstStart("huawei");
        assertEquals("huawei", util.getChannel());
        // A single channel stores no index, so the stored id stays -1.
        assertEquals(-1, util.readStoredChannelId());
    }

    @Test
    public void uniformListPicksEveryChannelWithItsIndex() throws Exception {
        Set<String> seen = new HashSet<>();
        // Sixty first starts with three equal entries: each stored id is the chosen entry's
        // position in the list, and all three entries turn up.
        for (int i = 0; i < 60; i++) {
            ChannelUtil util = firstStart("a|b|c");
            String channel = util.getChannel();
            assertEquals("abc".indexOf(channel), util.readStoredChannelId());
            seen.add(channel);
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void weightedListPicksByWeight() throws Exception {
        // Weights 0, 5 and 0 leave only b, which has index 1.
        ChannelUtil util = firstStart("a:0|b:5|c:0");
        assertEquals("b", util.getChannel());
        assertEquals(1, util.readStoredChannelId());
    }

    @Test
    public void malformedListsGiveNoChannel() throws Exception {
        // An entry without a weight in a weighted list, or weights that sum to zero, give an empty
        // channel.
        assertEquals("", firstStart("a:1|b").getChannel());
        assertEquals("", firstStart("a:0|b:0").getChannel());
    }
}
