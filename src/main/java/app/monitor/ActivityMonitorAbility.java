/*
 * Holds the page event log and the foreground state, and ReportAbility.reportEvent attaches that
 * log to every report. register hooks the lifecycle and component callback monitors into the
 * application context. From then on, those callbacks append timestamped lines to logBuilder and
 * keep activityCount up to date. A single shared instance is reached through getInstance.
 */
package app.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.common.apm.option.OptionConfig;

import util.ApmLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Activity 页面监听能力。
 * 记录页面生命周期与前后台切换，上报事件时作为页面事件日志一并带上。
 */
public final class ActivityMonitorAbility extends ReportAbility {

    /** 记录页面操作的日志信息 **/
    public final StringBuilder logBuilder;
    /**
     * Counts Activities that have been started and not yet stopped, as kept by
     * ActivityLifecycleMonitor.
     */
    public int activityCount;
    /**
     * Holds the isChangingConfigurations value from the most recent stop.
     */
    public boolean changingConfigurations;
    public boolean foreground;
    public final ActivityLifecycleMonitor lifecycleCallbacks;
    public final ComponentCallbackMonitor componentCallbacks;
    public final long startTimeMs;

    public static volatile ActivityMonitorAbility instance = null;

    public ActivityMonitorAbility() {
        this.logBuilder = new StringBuilder();
        this.activityCount = 0;
        this.changingConfigurations = false;
        this.foreground = false;
        this.lifecycleCallbacks = new ActivityLifecycleMonitor(this);
        this.componentCallbacks = new ComponentCallbackMonitor(this);
        this.startTimeMs = SystemClock.elapsedRealtime();
    }

    // 静态方法区

    public static void logLifecycle(ActivityMonitorAbility ability, Activity activity, String message) {
        // A new formatter is built on every call, and times are always written in the
        // Asia/Shanghai zone, whatever zone the device uses.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        ability.logBuilder.append(format.format(new Date()));
        ability.logBuilder.append(" ");
        // When activity is null, as for the foreground and background lines, the class name is
        // left out and only the time and message are written.
        if (activity != null) {
            ability.logBuilder.append(activity.getClass().getName());
            ability.logBuilder.append(" ");
        }
        ability.logBuilder.append(message);
        ability.logBuilder.append("\n");
    }

    public static ActivityMonitorAbility getInstance() {
        if (instance == null) {
            synchronized (ActivityMonitorAbility.class) {
                // The second check inside the lock stops two threads from both creating an
                // instance.
                if (instance == null) {
                    instance = new ActivityMonitorAbility();
                }
            }
        }
        return instance;
    }

    // 非静态方法区

    public final void register(OptionConfig config) {
        ApmLog.log("ActivityMonitorAbility", "start register", Log.VERBOSE);
        Context context = config.getContext();
        context = context.getApplicationContext();
        // Lifecycle callbacks are registered only when the application context is an Application,
        // while component callbacks are registered on any context.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }
        context.registerComponentCallbacks(this.componentCallbacks);
        ApmLog.log("ActivityMonitorAbility", "end register", Log.VERBOSE);
    }

}
