package com.common.common;

/**
 * Told by ActivityLifecycleUtils when the app goes to the background and comes back.
 */
public interface AppStateListener {

    void onAppEnterForeground();

    void onAppEnterBackground();
}
