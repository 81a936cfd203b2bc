/*
 * Checks that GameCallbackHelper picks its implementation from AppEnvironment.appType and sends
 * callbacks to GameEngine in two forms. A C game gets an event code plus a JSON payload, while
 * other types get one JSON message that wraps the code and the data. setUp saves the app type and
 * clears the helper singleton and GameEngine's received list. tearDown restores the type and
 * clears the helper again, because the helper is built lazily and kept in the static instance
 * field.
 */
package callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.common.common.AppEnvironment;
import com.common.common.AppType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameengine.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class GameCallbackHelperTest {
    private AppType appType;

    @Before
    public void setUp() {
        appType = AppEnvironment.appType;
        GameCallbackHelper.instance = null;
        GameEngine.clear();
    }

    @After
    public void tearDown() {
        AppEnvironment.appType = appType;
        GameCallbackHelper.instance = null;
    }

    @Test
    public void aNativeGameGetsCodeAndJsonOtherGamesOneMessage() {
        AppEnvironment.appType = AppType.C_GAME_APP;
        GameCallbackHelper.getInstance().onOnlineParamLoadState(1);
        assertTrue(GameCallbackHelper.getInstance() instanceof GameCallbackImpl);

        // The instance has to be cleared before the type changes; otherwise getInstance returns
        // the GameCallbackImpl built above.
        GameCallbackHelper.instance = null;
        AppEnvironment.appType = AppType.U3D_GAME_APP;
        GameCallbackHelper.getInstance().onOnlineParamLoadState(0);
        GameCallbackHelper.getInstance().onAppEnterForeground2();
        assertEquals(DefaultCallbackImpl.class, GameCallbackHelper.getInstance().getClass());

        List<GameEngine.Received> received = GameEngine.getReceived();
        // Codes are strings: "83" for the online param load state and "87" for entering the
        // foreground. For U3D the event code is null, and the code moves into the JSON with the
        // payload under data.
        assertEquals("83", received.get(0).eventCode);
        assertEquals("{\"code\":1}", received.get(0).json);
        assertNull(received.get(1).eventCode);
        assertEquals("{\"code\":\"83\",\"data\":{\"code\":0}}", received.get(1).json);
        assertEquals("{\"code\":\"87\",\"data\":{}}", received.get(2).json);
    }

    @Test
    public void aListResultIsPackedAsAJsonArray() {
        AppEnvironment.appType = AppType.C_GAME_APP;
        Map<String, String> first = new HashMap<>();
        first.put("productId", "gems_100");
        Map<String, String> second = new HashMap<>();
        second.put("productId", "gems_500");
        // A list of maps becomes a JSON array of objects under code "30". A null list for restore,
        // code "26", gives an empty array rather than null.
        GameCallbackHelper.getInstance().onRefundProducts(Arrays.asList(first, second));
        GameCallbackHelper.getInstance().onRestoreStatic(null);

        List<GameEngine.Received> received = GameEngine.getReceived();
        assertEquals("30", received.get(0).eventCode);
        assertEquals("[{\"productId\":\"gems_100\"},{\"productId\":\"gems_500\"}]", received.get(0).json);
        assertEquals("26", received.get(1).eventCode);
        assertEquals("[]", received.get(1).json);
    }
}
