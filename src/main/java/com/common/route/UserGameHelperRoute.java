package com.common.route;

import callback.GameCallbackHelper;

/**
 * The SDK's way to the game for results that come from its own services.
 */
public class UserGameHelperRoute {
    private static volatile UserGameHelperRoute instance;

    public static UserGameHelperRoute getInstance() {
        if (instance == null) {
            synchronized (UserGameHelperRoute.class) {
                if (instance == null) {
                    instance = new UserGameHelperRoute();
                }
            }
        }
        return instance;
    }

    /** 0: online config failed to load, 1: loaded unchanged, 2: loaded with changes. */
    public void onlineParamLoadStateCallBack(int state) {
        GameCallbackHelper.getInstance().onOnlineParamLoadState(state);
    }
}
