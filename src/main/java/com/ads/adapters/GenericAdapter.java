/*
 * Adapter for platform ids 393 and 439 that starts the Pangle SDK wrapper with the given app id
 * and passes null as the init callback.
 */
package com.ads.adapters;

import android.app.Application;

public class GenericAdapter extends AdsSdkAdapterBase {

    public static final int[] PLAT_IDS = new int[]{
            393, 439
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }


    @Override
    public void initAdsSdk(Application application, String appId) {
        PangleInitManager.getInstance().initSDK(application, appId, null);
    }
}
