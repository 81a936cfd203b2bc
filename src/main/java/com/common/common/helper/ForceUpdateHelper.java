package com.common.common.helper;

import android.app.Activity;

import com.common.common.utils.Logger;
import com.common.route.upgrade.ForceUpdateProvider;
import com.common.route.upgrade.IUpgradeCallBack;

import locator.ServiceLocator;

/**
 * Entry of the force update module for the game's start-up: runs the registered provider's check
 * on the given screen and tells the caller whether the upgrade dialog is showing (1) or not (0).
 */
public class ForceUpdateHelper {
    private static final String TAG = "COM-ForceUpdateHelper";

    public static void check(Activity activity, IUpgradeCallBack callBack) {
        ForceUpdateProvider provider = ServiceLocator.getInstance().getService(ForceUpdateProvider.class);
        if (provider == null) {
            Logger.log(TAG, "no force update provider registered");
            callBack.showDialogCallback(0);
            return;
        }
        provider.startCheck(activity);
        int code = provider.isShowing() ? 1 : 0;
        Logger.log(TAG, "check done, dialog showing: " + code);
        callBack.showDialogCallback(code);
    }
}
