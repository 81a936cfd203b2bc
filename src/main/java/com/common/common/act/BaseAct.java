package com.common.common.act;

import android.app.Activity;

/**
 * Base of the game's screens.
 */
public class BaseAct extends Activity {
}
