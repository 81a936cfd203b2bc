/*
 * Task-chain step that runs the force-update check on the current activity and then lets the chain
 * continue through callback.onFinish().
 */
package cyraDor.da.zVk.interceptor;

import com.common.common.act.BaseAct;
import com.common.common.helper.ForceUpdateHelper;
import com.common.common.utils.LogUtil;
import com.common.route.upgrade.IUpgradeCallBack;

import app.game.task.chain.Interceptor;

/**
 * 强制升级检测
 */
public class ForceUpdateInterceptor implements Interceptor {
    @Override
    public void intercept(final Callback callback) {
        BaseAct act = com.common.common.act.v2.ActManager.getInstance().getCurrentAct();
        // Without a live activity the check cannot run, so the step finishes at once instead of
        // stalling the chain.
        if (act == null || act.getAct() == null) {
            LogUtil.log("GameTask-ForceUpdateCheckInterceptor", "强制升级检测前置条件不满足，任务结果直接回调");
            callback.onFinish();
            return;
        }
        ForceUpdateHelper.check(act.getAct(), new IUpgradeCallBack() {
            @Override
            public void showDialogCallback(int code) {
                // The chain resumes whatever dialog code comes back, because the code is never
                // inspected.
                callback.onFinish();
            }
        });
    }
}
