/*
 * Decides whether user data may be collected, whether the policy prompt is enabled and whether the
 * app counts as backgrounded, and opens the terms, privacy and filing pages. Consent is cached in
 * static agreedPrivacy, filled from an install config flag or the PrivacyProvider found via
 * ServiceLocator; once it is true, nothing here resets it. Policy URLs come from online config
 * first, then from local config keyed by a cached region code. Interface methods forward to static
 * helpers, so both share this state.
 */
package privacy;

import browser.UrlOpener;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.ConfigManager;
import com.common.common.InstallInfo;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonStringUtil;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.Logger;
import com.common.route.privacy.PrivacyBaseProvider;
import com.common.route.privacy.PrivacyProvider;

import remoteconfig.RemoteConfigReader;

import locator.ServiceLocator;

import java.util.Locale;

public class PrivacyBaseProviderImpl implements PrivacyBaseProvider {

    /**
     * 协议版本
     */
    private final String policyVersion = "1.1";



    private static boolean agreedPrivacy = false;
    /** 是否在前台 */
    private static boolean appForeground = true;

    /** 通过 获取区域编码，取隐私协议和服务协议 */
    private static String regionCode;

    /**
     * Callers pass the plain key as the online key and the Online-prefixed one as the local config
     * key.
     */
    private static String termsServiceUrlKey       = "TermsServiceUrl";
    private static String onlineTermsServiceUrlKey = "OnlineTermsServiceUrl";

    private static String privacyPolicyUrlKey       = "PrivacyPolicyUrl";
    private static String onlinePrivacyPolicyUrlKey = "OnlinePrivacyPolicyUrl";
    private static String showPolicyKey = "ShowPolicy";

    public PrivacyBaseProviderImpl() {
    }

    public static void openFilingPage() {
        // An empty or missing remote value falls back to the built-in address.
        String url = RemoteConfigReader.getValue("app_beian_miit_gov");
        if (TextUtils.isEmpty(url)) {
            url = "https://beian.miit.gov.cn";
        }
        Logger.logDebug("PrivacyBaseProviderImpl", "gotFilingServiceStatic termsService url..>" + url);
        UrlOpener.open(UserAppHelper.getApplication(), url);
    }

    @Override
    public void gotoTermsService(Activity activity) {
        openTermsService(activity);
    }

    /**
     * Lookup order is online config under remoteCfgKey, then local localCfgKey plus an underscore
     * and the region, then localCfgKey alone. Example: region "cn" gives OnlineTermsServiceUrl_CN,
     * then OnlineTermsServiceUrl.
     */
    private static void openPolicyUrl(Activity activity, String remoteCfgKey, String localCfgKey) {
        String url = InstallInfo.getOnlineConfigParams(remoteCfgKey);
        if (TextUtils.isEmpty(url)) { //远端配置为空，使用本地配置
            // The region is fetched only until a non-empty one is cached; it is then kept for the
            // process and shared by both pages.
            if (TextUtils.isEmpty(regionCode)) {
                //远端配置为空，使用本地获取的最新的区域编码
                String region = ChannelUtil.getInstance().getRegion();
                // Locale.ENGLISH keeps upper-casing independent of the device locale, e.g. Turkish
                // dotted i.
                if (!TextUtils.isEmpty(region)) {
                    //将字母的编码转成大写，之后根据本地的区域编码取对应国家/地区的协议
                    regionCode = region.toUpperCase(Locale.ENGLISH);
                }
            }
            //以国家和地区的区域编码做区分
            if (!TextUtils.isEmpty(regionCode)) {
                url = ConfigManager.getString(localCfgKey + "_" + regionCode, "");
            }
            if (TextUtils.isEmpty(url)) {
                url = ConfigManager.getString(localCfgKey, "");
            }
        }
        UrlOpener.open(UserAppHelper.getApplication(), url);
    }

    public static void openTermsService(Activity activity) {
        openPolicyUrl(activity, termsServiceUrlKey, onlineTermsServiceUrlKey);
    }


    public static void openPrivacyPolicy(Activity activity) {
        openPolicyUrl(activity, privacyPolicyUrlKey, onlinePrivacyPolicyUrlKey);
    }

    @Override
    public void gotoPrivacyPolicy(Activity activity) {
        openPrivacyPolicy(activity);
    }

    /**
     * 临时同意
     */
    public static void markPrivacyAgreedTemporarily() {
        // Fills the same cache as real consent, so allowCollectUserInfo returns true for the rest
        // of the process.
        agreedPrivacy = true;
    }

    private static boolean queryPrivacyAgreed() {
        PrivacyProvider provider = ServiceLocator.getInstance().getService(PrivacyProvider.class);
        // A missing PrivacyProvider is treated as consent.
        if(provider==null) {
            agreedPrivacy = true;
        } else {
            agreedPrivacy = provider.isAgreePrivacy();
        }
        return agreedPrivacy;
    }


    private static String callerStackTrace() {
        StringBuffer stack = new StringBuffer();
        // Indices 4 and 5 are fixed offsets from the top of the current stack, so the frames named
        // depend on this helper staying inside isAllowCollectUserInfoNorLogError; a stack under
        // six frames would throw ArrayIndexOutOfBoundsException.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        StackTraceElement outerCaller = Thread.currentThread().getStackTrace()[5];

        return stack.append("\n").append(caller.getClassName()).append(".").append(caller.getMethodName()).append("() line ")
                      .append(caller.getLineNumber()).append(": ").append("\n")
                      .append(outerCaller.getClassName()).append(".").append(outerCaller.getMethodName()).append("() line ")
                      .append(outerCaller.getLineNumber()).append(": ")
                      .toString();
    }

    @Override
    public boolean allowCollectUserInfo() {

        // A cached true returns at once without reading config or the provider.
        if (agreedPrivacy) {
            return true;
        }

        // AppLocation 1 grants consent outright and caches it.
        if (ConfigManager.getInt("AppLocation", 0) == 1) {
            agreedPrivacy = true;
            UserAppHelper.logMessage("allowCollectUserInfo", "App_location == 1");
            return true;
        }

        // Only reached while the cache is false, so a refusal is asked again on every call.
        return queryPrivacyAgreed();
    }

    @Override
    public boolean isAllowCollectUserInfoNorLogError(){
        boolean isallow =  allowCollectUserInfo();
        if (!isallow) {
            // The message warns that private data such as IDs must not be read before consent in
            // domestic apps, then appends two caller frames.
            String warning = "注意，国内应用隐私同意前，禁止调用隐私类信息，请检查是否调用ID等信息，联系开发人员，堆栈信息如下" + callerStackTrace();
            UserAppHelper.logWarn(warning);
        }
        return isallow ;
    }

    @Override
    public void enableTempAlreadyAgree() {
        markPrivacyAgreedTemporarily();
    }

    @Override
    public void setAppEnterBackgroundState(boolean isBackground) {
        // Stored inverted; the default true means foreground until told otherwise.
        appForeground = !isBackground;
    }


    /**
     * 应用前后台状态
     * <p>
     * true 代表在后台
     * false 代表在前台
     */
    @Override
    public boolean getOccasionLimitation() {
        // True only when UserAppHelper reports the app not in foreground and the last state call
        // said background.
        if (UserAppHelper.isAppForeground()) {
            return false;
        }
        return !appForeground; //客户回调
    }

    @Override
    public void gotoAppFilingGovWeb() {
        openFilingPage();
    }

    @Override
    public boolean isShowPrivacy(Context context) {

        String termsServiceOnlineUrl = InstallInfo.getOnlineConfigParams(termsServiceUrlKey);
        String privacyPolicyOnlineUrl = InstallInfo.getOnlineConfigParams(privacyPolicyUrlKey);

        Logger.logDebug("PrivacyBaseProviderImpl", "termsServiceOnlineUrl ： " + termsServiceOnlineUrl + ", privacyPolicyOnlineUrl : " + privacyPolicyOnlineUrl);

        boolean isUrlLegal;
        // Both online URLs are enough; if either is missing, both local Online-prefixed URLs must
        // be non-empty instead.
        if (TextUtils.isEmpty(termsServiceOnlineUrl) || TextUtils.isEmpty(privacyPolicyOnlineUrl)) {
            String localTermsServiceOnlineUrl = ConfigManager.getString(onlineTermsServiceUrlKey, "");
            String localPrivacyPolicyOnlineUrl = ConfigManager.getString(onlinePrivacyPolicyUrlKey, "");
            Logger.logDebug("PrivacyBaseProviderImpl", "localTermsServiceOnlineUrl ： " + localTermsServiceOnlineUrl + ", localPrivacyPolicyOnlineUrl : " + localPrivacyPolicyOnlineUrl);
            isUrlLegal = !TextUtils.isEmpty(localTermsServiceOnlineUrl) && !TextUtils.isEmpty(localPrivacyPolicyOnlineUrl);
        } else {
            isUrlLegal = true;
        }

        // With ShowPolicy at 1 the URLs decide; any other value, such as 0, returns false
        // regardless.
        int onlineConfigSwitch = CommonStringUtil.parseIntOrDefault(InstallInfo.getOnlineConfigParams(showPolicyKey), 1);
        Logger.logDebug("PrivacyBaseProviderImpl", "onlineConfigSwitch ： " + onlineConfigSwitch);
        return onlineConfigSwitch == 1 && isUrlLegal;
    }

}
