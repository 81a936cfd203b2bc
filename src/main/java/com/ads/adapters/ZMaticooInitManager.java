/*
 * Initialises the Maticoo SDK through a lazily created singleton, applies GDPR consent before the
 * SDK's init call, and reports the outcome through the inherited OnInitSuccess and OnInitFaile.
 * Extra parameters passed to setLocalParam reach the configuration only if they are set before
 * initPlatforSDK runs.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.UserAppHelper;
import com.jh.utils.GdprConfigUtil;
import com.jh.utils.LocationConsentUtil;
import com.maticoo.sdk.InitConfiguration;
import com.maticoo.sdk.core.InitCallback;
import com.maticoo.sdk.core.MaticooAds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.Map;

public class ZMaticooInitManager extends AdsInitCallbacks {
    /**
     * volatile together with the double-checked lock in getInstance means only one instance is
     * created and other threads see it fully built.
     */
    private static volatile ZMaticooInitManager instance;
    private Map<String, Object> localParams;
    private ZMaticooInitManager() {
        TAG = "ZMaticooInitManager ";
    }

    public static ZMaticooInitManager getInstance() {
        if (instance == null) {
            synchronized (ZMaticooInitManager.class) {
                if (instance == null) {
                    instance = new ZMaticooInitManager();
                }
            }
        }
        return instance;
    }

    private int  [] PROHIBITED_ADZ_PLAT_ID = {163};

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    @Override
    public void initPlatforSDK(Context ctx) {

        // The app key comes from the inherited FIRSTID, and SDK logging is turned off.
        InitConfiguration.Builder builder = new InitConfiguration.Builder()
                .appKey(FIRSTID)
                .logEnable(false);
        if (localParams != null){
            builder.localExtra(localParams);
        }

        InitConfiguration initConfiguration = builder.build();

        Activity activity;
        // Maticoo's init takes an Activity; a non-Activity context falls back to UserAppHelper's
        // app context, and a missing or finishing activity fails init at once.
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        } else {
            activity = (Activity) UserAppHelper.getInstance().getAppContext();
        }
        if (activity == null || activity.isFinishing()) {
            OnInitFaile("");
            return;
        }

        boolean gdprAppliesConsent = false;
        // When the GDPR check applies, consent follows the user's personal-ads choice only inside
        // the EEA, and outside it no consent is passed; when it does not apply, consent is set to
        // true.
        if (isExecuteStableGDPR(ctx)) {
            boolean isEEA = LocationConsentUtil.getInstance().isLocationEea(ctx);
            boolean allowPersonalAds = LocationConsentUtil.getInstance().isAllowPersonalAds(ctx);
            if (isEEA) {
                if (allowPersonalAds) {
                    gdprAppliesConsent = true;
                    MaticooAds.setGDPRConsent(true);
                } else {
                    gdprAppliesConsent = false;
                    MaticooAds.setGDPRConsent(false);
                }
            } else {
                gdprAppliesConsent = false;
            }
        } else {
            gdprAppliesConsent = true;
            MaticooAds.setGDPRConsent(true);
        }

        log(" UmpDialogUtil setHasUserConsent " + gdprAppliesConsent + " getGDPRCustom "+ GdprConfigUtil.getInstance().getGDPRCustom() + " isLocationEea " + LocationConsentUtil.getInstance().isLocationEea(ctx));

        // init Maticoo SDK
        MaticooAds.init(activity, initConfiguration, new InitCallback() {
            @Override
            public void onSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onError(ComponentError error) {
                OnInitFaile(error);
            }
        });

    }

    /**
     * Must be called before initPlatforSDK to have any effect; the map is kept by reference, not
     * copied.
     */
    public  void setLocalParam(Map<String, Object> params){
        this.localParams = params;
    }

}
