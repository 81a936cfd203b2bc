/*
 * Reports a fixed platform ID list and initializes the Moloco SDK manager singleton with the app
 * key, passing no callback.
 */
package com.ads.adapters;

import android.app.Application;

public class AdsSdkRegistryAdapter extends AdsSdkAdapterBase {

    public static final int[] PLAT_IDS = {283,415,416};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String appKey) {
        MolocoSdkManager.getInstance().initSDK(application,appKey,null);
    }
}
