package com.common.common.utils;

import android.content.Context;

import com.common.common.InstallInfo;

import app.consent.UmpConsentHelper;

/**
 * Whether the app may show the user ads and prompts: the user's consent as the UMP flow left
 * it, and the online switch "AdsShowSwitch" (on unless the config sets it to 0).
 */
public class ConsentChecker {
    private static volatile ConsentChecker instance;

    public static ConsentChecker getInstance() {
        if (instance == null) {
            synchronized (ConsentChecker.class) {
                if (instance == null) {
                    instance = new ConsentChecker();
                }
            }
        }
        return instance;
    }

    public boolean hasConsent(Context context) {
        return UmpConsentHelper.getInstance().isUserConsent(context);
    }

    public boolean isAdsShowEnabled(Context context) {
        return CommonStringUtil.parseIntOrDefault(InstallInfo.getOnlineConfigParams("AdsShowSwitch"), 1) == 1;
    }
}
