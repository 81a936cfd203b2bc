/*
 * Runs the SDK's start-up on the main thread when the process creates the application. It starts
 * the launch timer first, publishes this instance and the app's info, registers the service
 * providers in ServiceLocator and starts online config, the launch-day and version records, and
 * the monitoring abilities. Last it installs the activity lifecycle tracking, whose foreground and
 * background changes are forwarded to GameCallbackHelper.
 */
package com.common.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import ads.cooldown.InterstitialCooldownManager;
import app.consent.UmpConsentHelper;
import app.feedback.FeedbackProviderImpl;
import app.monitor.ActivityMonitorAbility;
import app.monitor.BigImageAbility;
import app.monitor.CrashAbility;
import app.monitor.EventReportRecorder;
import app.monitor.ExceptionAbility;
import app.onlineconfig.OnlineConfigManager;
import app.statistic.FirebaseHelper;
import app.statistic.LiveTimeHelper;
import app.statistic.SystemPhotoPickProvider;
import app.upgrade.ForceUpdateManager;
import callback.GameCallbackHelper;
import com.common.UserAppEnv;
import com.common.apm.option.OptionConfig;
import com.common.common.utils.ActivityLifecycleUtils;
import com.common.common.utils.AppLaunchTracker;
import com.common.common.utils.AppLauncherDay;
import com.common.common.utils.EventLogger;
import com.common.common.utils.VersionRecorder;
import com.common.route.feedback.FeedBackProvider;
import com.common.route.photopick.PhotoPickProvider;
import com.common.route.privacy.PrivacyBaseProvider;
import com.common.route.privacy.PrivacyProvider;
import com.common.route.share.ShareProvider;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.common.route.upgrade.ForceUpdateProvider;
import com.google.firebase.analytics.FirebaseAnalyticsProvider;
import cyraDor.da.share.SystemShareProvider;
import locator.ServiceLocator;
import privacy.PrivacyBaseProviderImpl;
import privacy.UmpPrivacyProvider;

/**
 * The program's start: the Application named in the manifest. It makes itself the app that
 * UserAppHelper reads, runs the SDK's start-up and registers the lifecycle tracking.
 */
public class UserApp extends Application {
    /**
     * Null until onCreate has run. The static getter and other code read it from here.
     */
    private static UserApp app;

    public static UserApp curApp() {
        return app;
    }

    public static String getAppType() {
        return AppEnvironment.appType.name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started before any other step, so the launch time includes all of the start-up below.
        AppLaunchTracker.startLaunchTimer();
        app = this;
        UserAppEnv.setAppMain(this);
        AppEnvironment.appInfo = getApplicationInfo();
        // The debug flag comes from the manifest's debuggable bit, not from a build constant.
        AppEnvironment.debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        ServiceLocator.getInstance().register(FirebaseProvider.class, new FirebaseAnalyticsProvider());
        UserAppHelper.getInstance().init();
        // The listener is added before initialize(), so a config success that arrives while
        // initialization runs also enables the interstitial cooldown.
        OnlineConfigManager.getInstance().addConfigSuccessListener(() -> InterstitialCooldownManager.getInstance().enable());
        OnlineConfigManager.getInstance().initialize();
        ServiceLocator.getInstance().register(FeedBackProvider.class, new FeedbackProviderImpl());
        ServiceLocator.getInstance().register(PrivacyBaseProvider.class, new PrivacyBaseProviderImpl());
        ServiceLocator.getInstance().register(PrivacyProvider.class, new UmpPrivacyProvider());
        // Each consent result from the UMP flow is passed on as the DMA consent to Firebase.
        UmpConsentHelper.getInstance().setResultListener(FirebaseHelper::setDmaConsent);
        ServiceLocator.getInstance().register(PhotoPickProvider.class, new SystemPhotoPickProvider());
        ShareProvider shareProvider = new SystemShareProvider();
        // The share provider is initialised before it is registered, so any lookup through
        // ServiceLocator gets an instance that is ready to use.
        shareProvider.init();
        ServiceLocator.getInstance().register(ShareProvider.class, shareProvider);
        ServiceLocator.getInstance().register(ForceUpdateProvider.class, new ForceUpdateManager());
        EventLogger.initLibrary(this);
        new LiveTimeHelper().init(this);
        AppLauncherDay.getInstance().onAppLaunch(this);
        VersionRecorder.getInstance().saveLastUseVersion(this);
        // A single config with 100 percent sampling for both Java crashes and errors is shared by
        // the four abilities below.
        OptionConfig monitorConfig = new OptionConfig(this, 100, 100, new EventReportRecorder());
        CrashAbility.getInstance().init(monitorConfig);
        // ExceptionAbility takes the config through a field assignment rather than an init call.
        ExceptionAbility.getInstance().optionConfig = monitorConfig;
        ActivityMonitorAbility.getInstance().register(monitorConfig);
        BigImageAbility.getInstance().init(monitorConfig);
        // The callbacks are registered with the system before the listener is added; both go
        // through the same ActivityLifecycleUtils instance.
        registerActivityLifecycleCallbacks(ActivityLifecycleUtils.getInstance(this).getLifecycleCallbacks());
        ActivityLifecycleUtils.getInstance(this).addListener(new AppStateListener() {
            @Override
            public void onAppEnterForeground() {
                GameCallbackHelper.getInstance().onAppEnterForeground2();
            }

            @Override
            public void onAppEnterBackground() {
                GameCallbackHelper.getInstance().onAppEnterBackground2();
            }
        });
    }
}
