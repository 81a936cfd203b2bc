/*
 * Drives a forced-upgrade prompt from online config. startCheck reads the "ForceUpgrade" flag, and
 * when it equals "1" it loads "UpgradeAppID" and posts an UpgradeDialogTask to the activity's UI
 * thread. That task builds the dialog, stores it in the dialog field, reports the shown event and
 * shows it. Its DialogDismissListener later reports the dismiss event and opens a store page
 * through openMarketDetail or the own store page. The fields dialog and upgradeAppId are
 * package-private state shared with those two classes.
 */
package app.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.common.common.BaseActivityHelper;
import com.common.common.utils.DebugLog;
import com.common.common.utils.StatisticUtils;
import com.common.common.utils.StoreUtil;
import com.common.common.utils.TypeUtil;
import com.common.route.upgrade.ForceUpdateProvider;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

import app.dialog.UpgradeDialog;
import app.feedback.util.VersionHelper;

public class ForceUpdateManager implements ForceUpdateProvider {

    static String TAG = "COM-ForceUpdateProvider";

    UpgradeDialog dialog;

    /**
     * Cached flag, fetched again on each startCheck while it is null or empty and kept once it is
     * non-empty.
     */
    private String forceUpgradeFlag = null;

    /**
     * Refreshed on every startCheck that passes the flag check and read by DialogDismissListener
     * on dismissal.
     */
    String upgradeAppId = null;

    final void openMarketDetail(Context mContext, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because mContext may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        // If starting the activity throws, for example when no app handles market URIs, it falls
        // back to the app's own store page.
        try {
            startActivitySafely(mContext, intent);
            DebugLog.log(TAG, "跳转到指定包名详细页：" + packageName);
        } catch (Exception e) {
            DebugLog.log(TAG, "跳转到指定包名详细页失败：");
            StoreUtil.openOwnStorePage(mContext);
        }
    }

    final void reportDialogDismissed() {
        HashMap<String, Object> param = new HashMap<>();
        // Same event name as the shown report, told apart by state "2" here and "1" there.
        param.put("state", "2");
        StatisticUtils.onNewEvent("app_force_upgrade", param);
        DebugLog.log(TAG, "强制升级弹窗跳转事件上报");
    }

    final void reportDialogShown() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("state", "1");
        StatisticUtils.onNewEvent("app_force_upgrade", param);
        DebugLog.log(TAG, "强制升级弹窗展示事件上报");
    }

    @Override
    public boolean isShowing() {
        // dialog stays null until the first UpgradeDialogTask has run.
        if (dialog != null) return dialog.isShowing();
        return false;
    }

    @Override
    public void startCheck(Activity activity) {
        if (TextUtils.isEmpty(forceUpgradeFlag)) {
            forceUpgradeFlag = TypeUtil.getString(BaseActivityHelper.getOnlineConfigParams("ForceUpgrade"), null);
        }
        // With a null activity nothing is posted, even when the flag is "1".
        if ("1".equals(forceUpgradeFlag) && activity != null) {
            upgradeAppId = TypeUtil.getString(BaseActivityHelper.getOnlineConfigParams("UpgradeAppID"), null);
            // The dialog is built and shown on the UI thread because startCheck may be called from
            // elsewhere.
            activity.runOnUiThread(new UpgradeDialogTask(this, activity));
        }
    }

    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored; exceptions from startActivity reach the caller, which
        // openMarketDetail catches.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    @Override
    public String getProviderVersion() {
        return VersionHelper.getVersion(this);
    }
}
