/*
 * Answers the privacy-agreement question from the user's UMP consent choice, asking
 * UmpConsentHelper with the application on every call.
 */
package privacy;

import app.consent.UmpConsentHelper;

import com.common.common.UserAppHelper;
import com.common.route.privacy.PrivacyProvider;

/**
 * 隐私同意状态：用户在同意表单（UMP）里的选择
 */
public class UmpPrivacyProvider implements PrivacyProvider {
    @Override
    public boolean isAgreePrivacy() {
        return UmpConsentHelper.getInstance().isUserConsent(UserAppHelper.getApplication());
    }
}
