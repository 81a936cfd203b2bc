/*
 * Lazily created singleton that initialises the HyBid SDK and keeps its child-directed setting
 * current. initPlatforSDK gets an Application from an Activity or Application context, starts
 * HyBid with FIRSTID and calls the base class's OnInitSuccess when HyBid's listener fires.
 * updatePrivacyStates copies the age-restriction flag into HyBid's COPPA setting.
 */
package com.ads.adapters;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jh.utils.AgeRestrictionUtil;

import net.pubnative.lite.sdk.HyBid;

public class HyBidInitManager extends AdsInitCallbacks {

    /**
     * volatile so that, with the double-checked lock in getInstance, other threads see the
     * instance only once it is fully constructed.
     */
    static volatile HyBidInitManager instance;

    private HyBidInitManager() {
        TAG = "HybidInitManager ";
    }

    public static HyBidInitManager getInstance() {
        if (instance == null) {
            synchronized (HyBidInitManager.class) {
                if (instance == null) {
                    instance = new HyBidInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        // Any other Context type leaves this null.
        Application application = null;
        if (context instanceof Activity) {
            application = ((Activity) context).getApplication();
        } else if (context instanceof Application) {
            application = (Application) context;
        }
        HyBid.initialize(FIRSTID, application, new HyBid.InitialisationListener() {
            @Override
            public void onInitialisationFinished(boolean success) {
                OnInitSuccess("");
            }
        });
    }

    /**
     * 置否children target
     */
    public void setChildDirected(boolean childDirected) {
        HyBid.setCoppaEnabled(childDirected);
    }

    /**
     * 更新隐私相关信息
     */
    @Override
    public void updatePrivacyStates() {
        setChildDirected(AgeRestrictionUtil.isAgeRestrictedUser());
    }
}
