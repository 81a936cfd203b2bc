/*
 * Contract for the base privacy service: opening the terms, privacy policy and filing pages, and
 * answering whether the privacy UI shows and whether user info may be collected. It also takes a
 * temporary agreement and the app's background state.
 */
package com.common.route.privacy;

import android.app.Activity;
import android.content.Context;

/**
 * 隐私基础服务：服务协议、隐私政策、备案页面，以及是否允许采集用户信息
 */
public interface PrivacyBaseProvider {
    void gotoTermsService(Activity activity);

    void gotoPrivacyPolicy(Activity activity);

    void gotoAppFilingGovWeb();

    boolean isShowPrivacy(Context context);

    boolean allowCollectUserInfo();

    boolean isAllowCollectUserInfoNorLogError();

    void enableTempAlreadyAgree();

    void setAppEnterBackgroundState(boolean isBackground);

    boolean getOccasionLimitation();
}
