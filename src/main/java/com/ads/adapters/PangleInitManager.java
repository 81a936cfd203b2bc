/*
 * Lazily created singleton that starts the Pangle SDK using the app id held in the inherited
 * FIRSTID field. Before init, buildConfig puts together a PAGMConfig with GDPR consent chosen from
 * the location and consent helpers, a child-directed flag when an age is known, and optional user
 * data set beforehand through setUserData. Init success and failure are both posted to the main
 * thread, where they call the inherited OnInitSuccess and OnInitFaile callbacks.
 */
package com.ads.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.PAGMInitSuccessModel;
import com.bytedance.sdk.openadsdk.api.init.PAGMConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGMSdk;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.GdprConfigUtil;
import com.jh.utils.LocationConsentUtil;
import com.jh.utils.LogUtil;

public class PangleInitManager  extends AdsInitCallbacks {
    /**
     * Declared volatile so the double-checked locking in getInstance never sees a half-built
     * instance.
     */
    static volatile PangleInitManager instance;
    /**
     * An empty value means no user data is added to the config, so setUserData must be called
     * before initPlatforSDK to take effect.
     */
    private String userData = "";

    private PangleInitManager() {
        TAG = "PangleJHInitManager ";
    }

    public static PangleInitManager getInstance() {
        if (null == instance) {
            synchronized (PangleInitManager.class) {
                if (null == instance) {
                    instance = new PangleInitManager();
                }
            }
        }
        return instance;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public PAGMConfig.Builder setChildDirected(boolean isChildDirected, PAGMConfig.Builder builder) {
		 // Maps true to 1 and false to 0, then returns the same builder.
		 builder.setChildDirected(isChildDirected? 1 : 0);
         return builder;
	}

    public PAGMConfig.Builder updatePrivacyStates(PAGMConfig.Builder builder) {
		// The child-directed flag is set only when an age can be determined; otherwise it stays
		// unset.
		if (AgeRestrictionUtil.canReturnAge()) {
			builder = setChildDirected(AgeRestrictionUtil.isAgeRestrictedUser(), builder);
		}
		return builder;
	}
    private PAGMConfig buildConfig(Context context, String appId) {
        PAGMConfig.Builder configBuilder = new PAGMConfig.Builder()
                .appId(appId)
                .debugLog(false)
                .supportMultiProcess(false);

        // On the stable GDPR path, users in the EEA get consent 1 or 0 according to the
        // personal-ads choice, and users outside it get no consent value; off that path consent is
        // always 1. hasUserConsent is only logged.
        boolean hasUserConsent = true;
        if(isExecuteStableGDPR(context)){
            boolean isLocationEea = LocationConsentUtil.getInstance().isLocationEea(context);
            boolean isAllowPersonalAds =LocationConsentUtil.getInstance().isAllowPersonalAds(context);
            LogUtil.LogDByDebug("Pangle Adapter 初始化 GDPR是否位于欧盟："+isLocationEea+" "+
                    "GDPR是否同意个性化广告："+isAllowPersonalAds);
            hasUserConsent = false;
            if(isLocationEea) {
                if(isAllowPersonalAds){
                    configBuilder.setGDPRConsent(1);
                    hasUserConsent = true;
                }else{
                    configBuilder.setGDPRConsent(0);
                    hasUserConsent = false;
                }
            }
        }else{
            configBuilder.setGDPRConsent(1);
        }
        LogUtil.LogDByDebug(" TTInitManager UmpDialogUtil setHasUserConsent " + hasUserConsent
                + " getGDPRCustom " + GdprConfigUtil.getInstance().getGDPRCustom()
                + " isLocationEea " + LocationConsentUtil.getInstance().isLocationEea(context));
		// Privacy states are applied after the GDPR settings, on the same builder.
		configBuilder = updatePrivacyStates(configBuilder);

        if (!TextUtils.isEmpty(userData)) {
            configBuilder.setUserData(userData);
        }
        return configBuilder.build();
    }

    @Override
    public void initPlatforSDK(Context con) {
        log("init start appid " + FIRSTID);
        PAGMSdk.PAGMInitCallback pagmInitCallback = new PAGMSdk.PAGMInitCallback() {
            @Override
            public void success(PAGMInitSuccessModel pagmInitSuccessModel) {
                log("init success");
                // Both callbacks are posted to the main looper, so the base callbacks run on the
                // main thread whatever thread the SDK uses.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        OnInitSuccess("");
                    }
                });
            }

            @Override
            public void fail(PAGErrorModel pagErrorModel) {
                log("init fail " + pagErrorModel.getErrorCode() + " " + pagErrorModel.getErrorMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The error message is stored on the inherited field before OnInitFaile is
                        // called.
                        initErrorMsg = pagErrorModel.getErrorMessage();
                        OnInitFaile(pagErrorModel.getErrorMessage());
                    }
                });
            }
        };
        // FIRSTID serves as both the logged app id and the config app id, and the config is built
        // synchronously before init starts.
        PAGMSdk.init(con, buildConfig(con,FIRSTID), pagmInitCallback);
    }
}
