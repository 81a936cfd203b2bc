/*
 * Singleton that writes Unity Ads privacy metadata and starts the Unity Ads SDK. initPlatforSDK
 * writes the gdpr.consent metadata from the GDPR configuration, the user's location and the user's
 * consent, then calls UnityAds.initialize with FIRSTID. The result goes to OnInitSuccess or
 * OnInitFaile. updatePrivacyStates separately writes a child-directed flag taken from the
 * age-restriction check. A failed initialization leaves its error and message readable through the
 * getters.
 */
package com.ads.adapters;

import android.content.Context;

import com.common.common.UserAppHelper;
import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.GdprConfigUtil;
import com.jh.utils.LocationConsentUtil;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsInitManager extends AdsInitCallbacks {

    private UnityAds.UnityAdsInitializationError mError = null;
    private String mMessage;

    /**
     * Volatile with double-checked locking in getInstance, so only one instance is built even when
     * threads race on first access.
     */
    static volatile UnityAdsInitManager instance;

    private UnityAdsInitManager() {
        TAG = "UnityInitManager ";
    }

    public static UnityAdsInitManager getInstance() {
        if (instance == null) {
            synchronized (UnityAdsInitManager.class) {
                if (instance == null) {
                    instance = new UnityAdsInitManager();
                }
            }
        }
        return instance;
    }


    public  UnityAds.UnityAdsInitializationError getError() {
        return mError;
    }


    public  String getMessage() {
        return mMessage;
    }

    private static final String CHILD_DIRECTED_DATA_KEY = "user.nonbehavioral";
    /**
     * Returned as is by getProhibitedAdzPlatId; it holds the single id 6.
     */
    private int[] PROHIBITED_ADZ_PLAT_ID = {6};

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    @Override
    public void updatePrivacyStates() {
        boolean isAgeRestrictedUser = AgeRestrictionUtil.isAgeRestrictedUser();
        setChildDirected(isAgeRestrictedUser, UserAppHelper.getApplication());
    }

    public void setChildDirected(boolean childDirected, Context context) {
        // A null context skips the metadata write without any error.
        if (context != null) {
            MetaData metaData = new MetaData(context);
            metaData.set(CHILD_DIRECTED_DATA_KEY, childDirected);
            metaData.commit();
        }
    }

    @Override
    public void initPlatforSDK(Context context) {
        boolean canDoRqeuest = true;
        // GDPR
        boolean executeStableGDPR = isExecuteStableGDPR(context);
        // Three outcomes: when the stable GDPR flow is off, consent is set to true; when it is on
        // and the user is in the EEA, consent follows the personal-ads choice; when it is on and
        // the user is outside the EEA, no consent metadata is written.
        if (executeStableGDPR) {
            boolean isLocationEea = LocationConsentUtil.getInstance().isLocationEea(context);
            //用户是否同意  同意设置 GDPR
            boolean haveAllowCollect = LocationConsentUtil.getInstance().isAllowPersonalAds(context);
            if (isLocationEea) {
                MetaData metaData = new MetaData(context);
                if (haveAllowCollect) {
                    metaData.set("gdpr.consent", true);
                } else {
                    canDoRqeuest = false;
                    metaData.set("gdpr.consent", false);
                }
                metaData.commit();
            } else {
                canDoRqeuest = false;
            }
        } else {
            MetaData metaData = new MetaData(context);
            metaData.set("gdpr.consent", true);
            metaData.commit();
        }

        log(" UmpDialogUtil setHasUserConsent " + canDoRqeuest + " getGDPRCustom " + GdprConfigUtil.getInstance().getGDPRCustom() + " isLocationEea " + LocationConsentUtil.getInstance().isLocationEea(context));
        UnityAds.initialize(context, FIRSTID,
                new IUnityAdsInitializationListener() {

                    @Override
                    public void onInitializationComplete() {
                        OnInitSuccess("");
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                        // The error and message are stored before OnInitFaile runs, so getError
                        // and getMessage already return them during that callback.
                        initErrorMsg = message;
                        mError = error;
                        mMessage = message;
                        OnInitFaile(message);
                    }
                });
    }
}
