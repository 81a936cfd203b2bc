/*
 * Runs the base adapter's SDK setup first, then starts the platform SDK through the shared
 * AdvSdkManager instance.
 */
package com.ads.adapters;

import android.app.Application;

public class AdvApiApp extends AdsSdkAdapterBase {

    private static String TAG = "AdvApiApp";


    @Override
    public void initAdsSdk(Application mContext, String appId) {
        super.initAdsSdk(mContext, appId);
        AdvSdkManager.getInstance().initPlatforSDK(mContext);
    }

}
