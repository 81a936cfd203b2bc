/*
 * Base screen that makes itself ActManager's current screen on create and withdraws on destroy.
 */
package com.common.common.act;

import android.app.Activity;
import android.os.Bundle;

import com.common.common.act.v2.ActManager;

/**
 * Base of the game's screens.
 */
public class BaseAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActManager.getInstance().setCurrentAct(this);
    }

    @Override
    protected void onDestroy() {
        // removeAct clears only if this screen is still the current one.
        ActManager.getInstance().removeAct(this);
        super.onDestroy();
    }

    public Activity getAct() {
        return this;
    }
}
