package com.common.common.act.v2;

/**
 * Whether the game's launch is finished: set once the start-up task chain of the game's first
 * screen has run. Until then the launch steps (consent, force update) belong to the launch.
 */
public class ActStateManager {
    private static volatile ActStateManager instance;

    private volatile boolean launchFinished;

    public static ActStateManager getInstance() {
        if (instance == null) {
            synchronized (ActStateManager.class) {
                if (instance == null) {
                    instance = new ActStateManager();
                }
            }
        }
        return instance;
    }

    public boolean isLaunchFinished() {
        return launchFinished;
    }

    public void setLaunchFinished() {
        launchFinished = true;
    }
}
