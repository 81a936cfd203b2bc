/*
 * Receives Activity lifecycle callbacks and appends each one to the page event log of an
 * ActivityMonitorAbility. Start and stop counts are used to detect when the app moves to the
 * foreground or the background. Once BigImageAbility has started, each new Activity class gets one
 * LayoutListener on its decor view, and that listener is kept in the ability's collections until
 * the Activity is destroyed.
 */
package app.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import helper.LayoutListener;

/** 监听 Activity 的生命周期，并记录到页面事件日志。 */
public final class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * This is the owner whose counters and log buffer these callbacks read and change directly.
     */
    public final ActivityMonitorAbility monitor;

    public ActivityLifecycleMonitor(ActivityMonitorAbility monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityMonitorAbility.logLifecycle(this.monitor, activity, "onCreated");
        BigImageAbility bigImageMonitor = BigImageAbility.getInstance();
        // No layout listener is attached before BigImageAbility.init has set started.
        if (bigImageMonitor.started) {
            String name = activity.getClass().getName();
            // The check is keyed by class name, so a second instance of the same Activity class
            // gets no listener while the first one is still registered.
            if (!bigImageMonitor.registeredActivities.contains(name)) {
                bigImageMonitor.registeredActivities.add(name);
                View decorView = activity.getWindow().getDecorView();
                ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
                LayoutListener listener = new LayoutListener(activity.getClass().getSimpleName(), name, decorView);
                viewTreeObserver.addOnGlobalLayoutListener(listener);
                // The listener is indexed by the decor view hash so that unregisterLayoutListener
                // can find it from the Activity when it is destroyed.
                bigImageMonitor.layoutListeners.put(decorView.hashCode(), listener);
            }
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        ActivityMonitorAbility.logLifecycle(this.monitor, activity, "onDestroyed");
        BigImageAbility.getInstance().unregisterLayoutListener(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        ActivityMonitorAbility.logLifecycle(this.monitor, activity, "onPaused");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        ActivityMonitorAbility.logLifecycle(this.monitor, activity, "onResumed");
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
        ActivityMonitorAbility.logLifecycle(this.monitor, activity, "onSaveInstanceState");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        ActivityMonitorAbility.logLifecycle(this.monitor, activity, "onStarted");
        // Going from 0 to 1 started Activity marks the app as foreground, except when the stop
        // before it came from a configuration change such as a rotation.
        if (++this.monitor.activityCount == 1 && !this.monitor.changingConfigurations) {
            this.monitor.foreground = true;
            ActivityMonitorAbility.logLifecycle(this.monitor, null, "APP foreground");
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        ActivityMonitorAbility.logLifecycle(this.monitor, activity, "onStopped");
        // The flag is recorded before the decrement, so a rotation, which stops and restarts the
        // Activity, is not logged as a switch to the background.
        this.monitor.changingConfigurations = activity.isChangingConfigurations();
        if (--this.monitor.activityCount == 0 && !this.monitor.changingConfigurations) {
            this.monitor.foreground = false;
            ActivityMonitorAbility.logLifecycle(this.monitor, null, "APP background");
        }
    }
}
