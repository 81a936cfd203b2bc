/*
 * Adapter that starts the Facebook SDK wrapper for the platform ids in PLAT_IDS and reports itself
 * as a fast-app adapter. Privacy-state changes are forwarded to that SDK only after it has been
 * initialised.
 */
package com.ads.adapters;

import android.app.Application;

public class FastAppAdapter extends AdsSdkAdapterBase {
    public static final int[] PLAT_IDS = new int[]{
            664,737,854
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }


    @Override
    public void initAdsSdk(Application application, String appId) {
        FacebookSdkManager.getInstance().initSDK(application, appId, null);
    }

    @Override
    public boolean isFastApp() {
        return true;
    }

    @Override
    public void updatePrivacyStates() {
        // Checks isInit first, so a privacy change made before initSDK runs is not forwarded by
        // this method.
        if (FacebookSdkManager.getInstance().isInit()) {
            FacebookSdkManager.getInstance().updatePrivacyStates();
        }
    }
}
