package com.common.common;

/**
 * What the game's screens read of the app's state.
 */
public class BaseActivityHelper {
    /** An online config parameter, "" when the config has none. */
    public static String getOnlineConfigParams(String key) {
        return InstallInfo.getOnlineConfigParams(key);
    }
}
