/*
 * Initializes the Mintegral SDK through MintegralSdkManager for the listed platform ids, unless
 * specialDelayInit defers it under the "mtg_initsdk_delay" key, and forwards privacy-state updates
 * only once that manager reports it is initialized.
 */
package com.ads.adapters;

import android.app.Application;

public class MintegralDelayInitAdapter extends AdsSdkAdapterBase {
    private final static String MTG_DELAY_INIT_KEY = "mtg_initsdk_delay";
    public static final int[] PLAT_IDS = new int[]{
            661, 804, 789, 821, 136, 240, 241, 326, 327,
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String config) {
        // When specialDelayInit returns true, initialization is skipped here, and nothing in this
        // class runs it later.
        if (specialDelayInit(MTG_DELAY_INIT_KEY)) {
            return;
        }
        MintegralSdkManager.getInstance().initSDK(application, config, null);
    }

    @Override
    public void updatePrivacyStates() {
        if (MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().updatePrivacyStates();
        }
    }

}
