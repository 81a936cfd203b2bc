package com.common.game;

import callback.GameCallbackHelper;

/**
 * Tells the game what the consent flow found out about the user's location.
 */
public class ConsentChecker {
    public static void updateEurStatus(boolean isEur) {
        GameCallbackHelper.getInstance().onLocationInEeaChecked(isEur);
    }
}
