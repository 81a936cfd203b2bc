/*
 * Runnable posted by startCheck that creates the upgrade dialog, records it on the manager for
 * isShowing, attaches the dismiss handling, reports the shown event and then shows it.
 */
package app.upgrade;

import android.app.Activity;

import app.dialog.UpgradeDialog;

class UpgradeDialogTask implements Runnable {
    final ForceUpdateManager manager;
    final Activity activity;

    UpgradeDialogTask(ForceUpdateManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each run replaces any earlier dialog reference, so isShowing tracks only the newest
        // dialog.
        manager.dialog = new UpgradeDialog(activity);
        manager.dialog.setOnDismissListener(new DialogDismissListener(this));
        manager.reportDialogShown();
        manager.dialog.show();
    }
}
