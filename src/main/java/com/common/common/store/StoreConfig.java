package com.common.common.store;

import android.content.Context;

/**
 * What the app gives CMStore: its context, whether it is a debug build, and where to log.
 */
public interface StoreConfig {

    boolean isDebug();

    void log(String tag, String msg);

    Context getContext();
}
