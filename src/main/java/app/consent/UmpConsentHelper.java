/*
 * Singleton that drives the consent flow of Google's User Messaging Platform and caches its
 * outcome. requestConsentInfo starts a consent-info update with success and failure listeners, and
 * arms a 3 s main-thread timeout while launch is unfinished. Those listeners and their background
 * tasks call back into the update and report methods here. updateConsentState reads the stored
 * IABTCF purpose-consent string and derives the consent flag from it. It keeps that flag and the
 * EU flag in memory and persists both, and isEur and isUserConsent read them back.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.statistic.AnalyticsProxy;

import com.common.common.ConfigManager;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.Logger;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;

public class UmpConsentHelper {

    /**
     * Set when the 3 s launch timeout fires. Listeners check it so they don't complete the
     * delegate a second time. Cleared when a new request starts.
     */
    boolean timedOut;

    private static UmpConsentHelper instance;

    private UmpResultListener resultListener;
    private Boolean isEur = null;
    private Boolean userConsent = null;
    /**
     * Lets the special project send only its first showPrivacyOptions call through a full consent
     * request; the flag lives as long as the singleton.
     */
    private boolean firstPrompt = true;
    /**
     * The last purpose-consent string read in updateConsentState. Null or empty means none was
     * stored yet, which gates the launch report there and the show report in UpdateSuccessTask.
     */
    String consentString;
    private final boolean specialProject;

    private UmpConsentHelper() {
        this.specialProject = ConfigManager.getBoolean("SanYiProj", false);
    }

    public static synchronized UmpConsentHelper getInstance() {
        if (instance == null) {
            synchronized (UmpConsentHelper.class) {
                if (instance == null) {
                    instance = new UmpConsentHelper();
                }
            }
        }
        return instance;
    }

    public void setResultListener(UmpResultListener listener) {
        this.resultListener = listener;
    }

    public boolean isEur(Context context) {
        // A null context gives false without reading storage. Otherwise the in-memory value wins
        // over the persisted one, which defaults to false.
        if (context != null) {
            return isEur != null ? isEur :
                    SharedPreferencesUtil.getInstance().getBooleanWithTag("module_gdpr_ump", "ump_is_eur", false);
        }
        return false;
    }

    public boolean isUserConsent(Context context) {
        // Same pattern as isEur, but an unknown value counts as consent granted, and so does a
        // null context.
        if (context != null) {
            return userConsent != null ? userConsent :
                    SharedPreferencesUtil.getInstance().getBooleanWithTag("module_gdpr_ump", "ump_user_consent", true);
        }
        return true;
    }

    // 请求并显示 UMP 表单（若需要）
    public void requestConsentIfNeeded(Context context, NewGDPRDelegate delegate) {
        // The special project completes at once with reason 0 and never contacts the consent
        // service here.
        if (specialProject) {
            delegate.onComplete(0, 0, "sanyi proj, skip.");
            return;
        }
        requestConsentInfo(context, delegate);
    }

    // 显示隐私选项表单
    public void showPrivacyOptions(Context context, int reasonCode, String message, NewGDPRDelegate delegate) {
        // Without an Activity no form is shown, and the delegate is not called at all.
        if (!(context instanceof Activity)) return;

        if (specialProject && firstPrompt) {
            firstPrompt = false;
            // 首次调用时重新请求同意信息
            requestConsentInfo(context, delegate);
        } else {
            UserMessagingPlatform.showPrivacyOptionsForm((Activity) context, new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(@Nullable FormError formError) {
                    if (formError == null) {
                        // Reports show source 2. It passes a null EU flag, so the known EU value
                        // is kept while the consent string is re-read and reported as a game-time
                        // result.
                        reportShowResult(2);
                        updateConsentState(null, context, 2);
                        delegate.onComplete(reasonCode, 0, "onConsentFormDismissed");
                    } else {
                        logInfo("onConsentFormDismissed, formError getErrorCode: " + formError.getErrorCode() + ", getMessage: " + formError.getMessage());
                        delegate.onComplete(reasonCode, formError.getErrorCode(), formError.getMessage());
                    }
                }
            });
        }
    }

    public void requestConsentInfo(Context context, NewGDPRDelegate delegate) {
        ConsentRequestParameters consentRequestParameters = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        final Handler handler = new Handler(Looper.getMainLooper());
        // Reset on each request so that a timeout from an earlier request cannot suppress this
        // one's completion.
        timedOut = false;
        // The timeout only applies during launch; after launch the delegate waits for the
        // listeners, however long they take.
        if (!com.common.common.act.v2.ActStateManager.getInstance().isLaunchFinished()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logInfo("requestTimeOut ");
                    timedOut = true;
                    delegate.onComplete(0, 0, "Timeout");
                }
            }, 3000L);
        }
        if (context instanceof Activity) {
            long startTime = System.currentTimeMillis();
            consentInformation.requestConsentInfoUpdate((Activity) context, consentRequestParameters, new UpdateSuccessListener(this, handler, startTime, consentInformation, context, delegate), new UpdateFailureListener(this, handler, startTime, consentInformation, context, delegate));
        } else {
            // This handler is new for the request, so clearing it only cancels the pending timeout
            // and keeps the delegate from completing twice.
            handler.removeCallbacksAndMessages(null);
            delegate.onComplete(0, 0, "Activity 为空");
        }
    }

    /**
     * Source 0 comes from the update tasks and reports nothing, source 1 from the launch form
     * dismissal, and source 2 from the privacy options form. A null context makes the whole call a
     * no-op.
     */
    final void updateConsentState(@Nullable Boolean isEur, Context context, int source) {
        String oldConsentString = "";
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                // Read errors, such as the key holding a non-string value, are swallowed and leave
                // the empty string.
                oldConsentString = preferences.getString("IABTCF_PurposeConsents", "");
            } catch (Exception e) {
            }
            // 启动时（source 为 1）仅在 consentString 为空时上报
            if (source == 1 && TextUtils.isEmpty(consentString)) {
                reportConsentResult(source, oldConsentString);
                // Source-1 callers must pass a non-null isEur, because this check unboxes it. The
                // result listener fires only for an EU result.
                if (resultListener != null && isEur) resultListener.onResult();
            } else if (source == 2) {
                reportConsentResult(source, oldConsentString);
            }

            consentString = oldConsentString;
            // Only zeros (every purpose refused) mean no consent. Both "" and any "1" count as consent.
            userConsent = !oldConsentString.matches("0+");
            // A null argument keeps the previous EU flag.
            if (isEur != null) this.isEur = isEur;

            logInfo("mLocationInEUR: " + this.isEur + " mUserConsent: " + this.userConsent);

            if (this.isEur != null) {
                SharedPreferencesUtil.getInstance().setBooleanWithTag("module_gdpr_ump", "ump_is_eur", this.isEur);
            }
            // userConsent is always set just above, so the consent flag is persisted on each call.
            // The EU flag is persisted only once it is known.
            if (userConsent != null) {
                SharedPreferencesUtil.getInstance().setBooleanWithTag("module_gdpr_ump", "ump_user_consent", userConsent);
            }
        }
    }

    final void reportRequestDuration(double duration, boolean success) {
        HashMap<String, ? super Object> hashMap = new HashMap<>(4);
        hashMap.put("result", success ? "success" : "fail");
        hashMap.put("_duration", duration);
        logInfo("properties: " + hashMap);
        AnalyticsProxy.reportEvent("gdpr_ump_request_duration", hashMap, 1);
    }

    final void reportShowResult(int source) {
        HashMap<String, ? super Object> hashMap = new HashMap<>(2);
        // Source 1 means the launch form is about to show (from UpdateSuccessTask); source 2 means
        // the privacy options form was dismissed.
        hashMap.put("ump_show", source);
        logInfo("properties: " + hashMap);
        AnalyticsProxy.reportEvent("gdpr_ump_result", hashMap, 1);
    }

    private void reportConsentResult(int source, String oldConsent) {
        HashMap<String, ? super Object> hashMap = new HashMap<>(4);
        if (source == 1) {
            hashMap.put("name", "launcher");
        } else {
            hashMap.put("name", "game");
        }

        hashMap.put("result", oldConsent);
        logInfo("properties: " + hashMap);
        AnalyticsProxy.reportEvent("gdpr_ump_result", hashMap, 1);
    }

    final void logInfo(String content) {
        Logger.info("UmpHelper", content);
    }
}
