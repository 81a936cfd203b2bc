package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences the game itself keeps (the C++ game engine's UserDefault file, also what an
 * older version of the app left behind). The app reads values the game wrote there, such as
 * user_firstPlayTime and user_playTimes.
 */
public class PrefsStore {
    public static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(Context context) {
        return new PrefsStore(context);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }
}
