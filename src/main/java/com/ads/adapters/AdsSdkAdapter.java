/*
 * Hands SDK setup to the AdsSdkManager singleton and reports which platform ids this adapter
 * serves. Init runs only when the manager asks for init at start, unit ids are registered
 * directly, and privacy states are pushed only after the manager is initialised.
 */
package com.ads.adapters;

import android.app.Application;

import config.AdzConfig2;

public class AdsSdkAdapter extends AdsSdkAdapterBase {
    /**
     * Returned as this same array by getPLAT_IDS, so every caller shares one instance.
     */
    public final static int[] PLAT_IDS = {
            657,
            658,
            659,
            760,
            805,
            786,
            859,
            145,
            243,
            242,
    };

    @Override
    public void initAdsSdk(Application application, String appid) {
        AdsSdkManager sdk = AdsSdkManager.getInstance();
        if (sdk.initAtStart()) {
            // The appid argument is not forwarded here; an empty string and a null callback are
            // passed.
            sdk.initSDK(application, "", null);
        }
    }

    @Override
    public void addUnitId(int selfPlatId, String unitId, AdzConfig2 adzConfig2) {
        AdsSdkManager.getInstance().addAdUnitId(selfPlatId, unitId, adzConfig2);
    }

    @Override
    public void updatePrivacyStates() {
        AdsSdkManager sdk = AdsSdkManager.getInstance();
        if (sdk.isInit()) {
            AdsSdkManager.getInstance().updatePrivacyStates();
        }
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }
}
