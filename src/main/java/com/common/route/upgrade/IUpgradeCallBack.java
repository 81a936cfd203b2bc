package com.common.route.upgrade;

/**
 * Told when a force update check is done; the code says whether the upgrade dialog is showing.
 */
public interface IUpgradeCallBack {
    void showDialogCallback(int code);
}
