/*
 * Checks that the manifest makes UserApp the running Application, that UserApp.curApp and
 * UserAppHelper.getApplication return that same object, and that MainGameAct reaches the resumed
 * state after Robolectric's setup.
 */
package com.common.common;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.game.MainGameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAppStartTest {

    @Test
    public void manifestStartsUserAppAndMainGameActResumes() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UserApp);
        assertSame(app, UserApp.curApp());
        assertSame(app, UserAppHelper.getApplication());

        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        assertTrue(act.isResumed());
    }
}
