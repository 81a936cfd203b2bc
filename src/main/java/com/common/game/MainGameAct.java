package com.common.game;

import android.os.Bundle;

import app.consent.UmpConsentHelper;
import app.game.task.chain.Interceptor;
import app.game.task.chain.TaskChain;
import app.onlineconfig.OnlineConfigManager;
import app.statistic.PhotoPickHelper;
import com.common.common.act.BaseAct;
import com.common.common.act.v2.ActStateManager;
import com.common.common.utils.AppLaunchTracker;
import com.common.route.privacy.NewGDPRDelegate;
import cyraDor.da.zVk.interceptor.ForceUpdateInterceptor;

/**
 * The game's Activity, the launcher screen of the manifest.
 */
public class MainGameAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLaunchTracker.reportColdLaunch();
        PhotoPickHelper.registerLauncher(this);
        // The game is up: it is told the online config's load state from now on.
        OnlineConfigManager.getInstance().refreshListeners();
        // The launch asks for consent first, then runs the start-up task chain.
        if (!ActStateManager.getInstance().isLaunchFinished()) {
            UmpConsentHelper.getInstance().requestConsentIfNeeded(this, new NewGDPRDelegate() {
                @Override
                public void onComplete(int reasonCode, int errorCode, String message) {
                    startLaunchTasks();
                }
            });
        }
    }

    private void startLaunchTasks() {
        new TaskChain()
                .addInterceptor(new ForceUpdateInterceptor())
                .start(new Interceptor.Callback() {
                    @Override
                    public void onFinish() {
                        ActStateManager.getInstance().setLaunchFinished();
                    }
                });
    }
}
