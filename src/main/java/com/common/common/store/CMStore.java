package com.common.common.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The key-value store behind SharedPreferencesUtil: named preferences files of the app's context.
 */
public class CMStore {
    private static final String TAG = "COM-CMStore";
    private static StoreConfig config;

    public static void init(Context context, StoreConfig storeConfig) {
        config = storeConfig;
        config.log(TAG, "store init, debug = " + config.isDebug());
    }

    public static SharedPreferences get(String name) {
        return config.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
