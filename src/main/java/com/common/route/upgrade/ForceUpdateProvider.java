package com.common.route.upgrade;

import android.app.Activity;

/**
 * The force update module: checks the online config and shows the upgrade dialog when it asks for
 * an update.
 */
public interface ForceUpdateProvider {
    void startCheck(Activity activity);

    boolean isShowing();

    String getProviderVersion();
}
