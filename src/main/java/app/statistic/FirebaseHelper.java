/*
 * Static facade that passes analytics events, user properties, consent and initialization to a
 * FirebaseProvider, and push-message handling to an FCMProvider, both looked up through
 * ServiceLocator. Each method does nothing when its service is not registered. The
 * FirebaseProvider is cached after the first non-null lookup, while the FCMProvider is looked up
 * again on every call.
 */
package app.statistic;

import android.content.Context;
import android.os.Bundle;

import com.common.route.statistic.firebase.FCMProvider;
import com.common.route.statistic.firebase.FirebaseProvider;

import locator.ServiceLocator;

import java.util.Map;

/**
 * @Des 统计辅助类
 */

public class FirebaseHelper {
    private static FirebaseProvider firebaseProvider;

    /**
     * The float value is widened to double, and adPlatform is stored as its decimal string, so 3
     * becomes "3".
     */
    public static void logAdRevenue(String event, float value, int adPlatform, String adFormat, String networkName, int precisionType) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", value);
        bundle.putString("ad_platform", String.valueOf(adPlatform));
        bundle.putString("ad_source", networkName);
        bundle.putString("ad_format", adFormat);
        bundle.putInt("precision_type", precisionType);
        bundle.putString("currency", "");

        logEvent(event, bundle);
    }

    public static void checkInstanceId() {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.checkAndReportInstanceId();
        }
    }

    public static void receiveFcmMessage(Bundle extras) {
        FCMProvider fcmProvider = ServiceLocator.getInstance().getService(FCMProvider.class);
        // Only extras that the provider accepts as an FCM payload are passed on.
        if (fcmProvider != null && fcmProvider.isValidFCMBundle(extras)) {
            fcmProvider.receiveMessageFromBundle(extras);
        }
    }

    public static void logEvent(String event, Bundle bundle) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.onEventBundle(event, bundle);
        }
    }

    /**
     * Sends an empty Bundle rather than null.
     */
    public static void logEvent(String event) {
        logEvent(event, new Bundle());
    }

    public static void logEventMap(String event, Map<String, Object> map) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.onEventMap(event, map);
        }
    }

    public static void setDmaConsent() {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.setDMAConsent();
        }
    }

    /**
     * While the service is missing, each call retries the lookup, so a provider registered later
     * is still found.
     */
    private static FirebaseProvider getProvider() {
        if (firebaseProvider == null) {
            firebaseProvider = ServiceLocator.getInstance().getService(FirebaseProvider.class);
        }
        return firebaseProvider;
    }

    public static void setUserProperty(String key, String value) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.setUserProperty(key, value);
        }
    }

    public static void initAnalytics(Context context) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.initAnalytics(context);
        }
    }

    public static void initFcm() {
        FCMProvider fcmProvider = ServiceLocator.getInstance().getService(FCMProvider.class);
        if (fcmProvider != null) {
            fcmProvider.fcmInit();
        }
    }
}
