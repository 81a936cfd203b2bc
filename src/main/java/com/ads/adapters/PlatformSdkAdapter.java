/*
 * Registers two platform ids for Unity Ads SDK startup and passes privacy-state updates to the SDK
 * only once it is initialised.
 */
package com.ads.adapters;

import android.app.Application;

public class PlatformSdkAdapter extends AdsSdkAdapterBase {

    public static final int[] PLAT_IDS = {642 , 244};
    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(final Application application, final String configParams) {
        UnityAdsInitManager.getInstance().initSDK(application, configParams, null);
    }

    @Override
    public void updatePrivacyStates() {
        // Privacy updates are skipped until initialisation has finished.
        if(UnityAdsInitManager.getInstance().isInit()){
            UnityAdsInitManager.getInstance().updatePrivacyStates();
        }
    }
}
