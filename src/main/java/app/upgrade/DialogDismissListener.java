/*
 * On dismissal of the force-upgrade dialog, reports the dismiss statistic and then sends the user
 * to a store page: the market details of the configured upgrade app when an ID is set, otherwise
 * the app's own store page.
 */
package app.upgrade;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.common.common.utils.DebugLog;
import com.common.common.utils.StoreUtil;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final UpgradeDialogTask task;

    DialogDismissListener(UpgradeDialogTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The report is sent before any navigation starts.
        task.manager.reportDialogDismissed();
        // upgradeAppId was read from online config in startCheck just before this dialog was
        // posted.
        if (!TextUtils.isEmpty(task.manager.upgradeAppId)) {
            DebugLog.log(ForceUpdateManager.TAG, "onDismiss: 跳转指定的页面 " + task.manager.upgradeAppId);
            task.manager.openMarketDetail(task.activity, task.manager.upgradeAppId);
        } else {
            DebugLog.log(ForceUpdateManager.TAG, "onDismiss:  跳转自己的商店页面 ");
            StoreUtil.openOwnStorePage(task.activity);
        }
    }
}
