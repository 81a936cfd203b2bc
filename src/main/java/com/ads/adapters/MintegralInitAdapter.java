/*
 * Initializes the Mintegral S2S SDK through MintegralS2SSdkManager for the listed platform ids,
 * with no delay check, and forwards privacy-state updates only after that manager reports it is
 * initialized.
 */
package com.ads.adapters;

import android.app.Application;

public class MintegralInitAdapter extends AdsSdkAdapterBase {
    public static final int[] PLAT_IDS = new int[]{
            108, 807, 881, 144, 110,
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String config) {
        MintegralS2SSdkManager.getInstance().initSDK(application, config, null);
    }

    @Override
    public void updatePrivacyStates() {
        if (MintegralS2SSdkManager.getInstance().isInit()) {
            MintegralS2SSdkManager.getInstance().updatePrivacyStates();
        }
    }
}
