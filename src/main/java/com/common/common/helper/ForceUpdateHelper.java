package com.common.common.helper;

import android.app.Activity;

import com.common.common.utils.Logger;
import com.common.route.upgrade.ForceUpdateProvider;
import com.common.route.upgrade.IUpgradeCallBack;

import app.upgrade.ForceUpdateManager;

/**
 * Entry of the force update module for the game's start-up: runs the provider's check on the
 * given screen and tells the caller whether the upgrade dialog is showing (1) or not (0).
 */
public class ForceUpdateHelper {
    private static final String TAG = "COM-ForceUpdateHelper";
    private static ForceUpdateProvider provider;

    private static synchronized ForceUpdateProvider getProvider() {
        if (provider == null) {
            provider = new ForceUpdateManager();
        }
        return provider;
    }

    public static void check(Activity activity, IUpgradeCallBack callBack) {
        ForceUpdateProvider updateProvider = getProvider();
        updateProvider.startCheck(activity);
        int code = updateProvider.isShowing() ? 1 : 0;
        Logger.log(TAG, "check done, dialog showing: " + code);
        callBack.showDialogCallback(code);
    }
}
