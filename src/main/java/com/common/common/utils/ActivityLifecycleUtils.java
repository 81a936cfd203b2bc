/*
 * Keeps one shared set of activity lifecycle callbacks that track open activities and decide when
 * the whole app moves between foreground and background. Created activities go to the front of a
 * list, so index 0 is the newest, and destroyed ones are removed. A counter of started activities
 * finds the transitions. The first start from zero marks the app as foreground, ends the
 * background timer and notifies the session tracker, cooldown manager, analytics and listeners.
 * The last stop back to zero does the reverse and starts the timer. None of this runs until the
 * object from getLifecycleCallbacks is registered with the Application.
 */
package com.common.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.AppStateListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ads.cooldown.InterstitialCooldownManager;
import hook.ActivityPreCreateHook;
import session.SessionTracker;
import app.statistic.AnalyticsProxy;

public class ActivityLifecycleUtils {
    /**
     * Set by getInstance; the callbacks read its context when the app goes to the background.
     */
    private static ActivityLifecycleUtils instance;
    private Context context;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Listeners notified on each transition; a HashSet, so adding the same listener twice keeps
     * one entry.
     */
    private Set<AppStateListener> listeners = new HashSet<>();
    /**
     * Open activities, newest created first; getTopActivity reads index 0.
     */
    private List<Activity> activities = new ArrayList<>();
    /**
     * Starts true, so the app counts as foreground before any activity has stopped.
     */
    private boolean inForeground = true;
    /**
     * Number of activities between onStart and onStop; the steps from 0 to 1 and from 1 to 0 mark
     * foreground and background.
     */
    private int activityCount;

    private ActivityLifecycleUtils(Context context) {
        this.context = context;
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                log(activity.getClass().getName() + ", onActivityCreated");
                recordEvent(activity, "act_onCreate");
                if (activities != null) {
                    // Inserted at the front, so the most recently created activity counts as the
                    // top one even when an older activity is resumed later.
                    activities.add(0, activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                log(activity.getClass().getName() + ", onActivityDestroyed");
                if (activities != null) {
                    activities.remove(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                log(activity.getClass().getName() + ", onActivityPaused");
                recordEvent(activity, "act_onPause");
            }

            @Override
            public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                ActivityPreCreateHook.onPreCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                log(activity.getClass().getName() + ", onActivityResumed");
                recordEvent(activity, "act_onResume");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                log(activity.getClass().getName() + ", onActivitySaveInstanceState");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                log(activity.getClass().getName() + ", onActivityStarted");
                // Only the first visible activity, arriving at a count of zero, signals a return
                // to the foreground; later starts just raise the count.
                if (activityCount == 0) {
                    log("");
                    inForeground = true;

                    // Measures the span since the stamp saved by startBackgroundTimer, before the
                    // other parties are told about the foreground.
                    accumulateBackgroundTime();

                    SessionTracker.getInstance().onForeground();
                    InterstitialCooldownManager.getInstance().onEnterForeground();

                    AnalyticsProxy.onAppForeground();
                    if (listeners != null && !listeners.isEmpty()) {
                        for (AppStateListener listener : listeners) {
                            if (listener != null) {
                                listener.onAppEnterForeground();
                            }
                        }
                    }
                }
                // Incremented after the check, so the check sees the count from before this start.
                activityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                log(activity.getClass().getName() + ", onActivityStopped");
                // Decremented before the check, so stopping the last visible activity reaches zero
                // and takes the background path.
                activityCount--;
                if (activityCount == 0) {
                    log(">>>>>>>>>>>>>>>>>>>切到后台" + " " + " lifecycle");
                    inForeground = false;
                    // Saves the elapsed-realtime stamp that accumulateBackgroundTime subtracts on
                    // the next return to the foreground.
                    startBackgroundTimer();

                    InterstitialCooldownManager.getInstance().markForeground();

                    SessionTracker.getInstance().onBackground();

                    // Uses the singleton's context, the one passed to the first getInstance call.
                    AnalyticsProxy.onAppBackground(instance.context);
                    if (listeners != null && !listeners.isEmpty()) {
                        for (AppStateListener listener : listeners) {
                            if (listener != null) {
                                listener.onAppEnterBackground();
                            }
                        }
                    }
                }
            }
        };
    }

    private void log(String log) {
        Logger.log("COM-ActivityLifecycleCallbackUtils", log);
    }

    private void recordEvent(Activity activity, String eventName) {
    }

    /**
     * Not synchronized; only the context from the first call is kept, and later arguments are
     * ignored.
     */
    public static ActivityLifecycleUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityLifecycleUtils(context);
        }
        return instance;
    }

    /**
     * Length in milliseconds of the latest completed background span; 0 until the app has come
     * back from the background once.
     */
    private static int backgroundDuration = 0;//应用后台时长
    /**
     * Elapsed-realtime stamp of the last move to the background; 0 means there was none yet.
     */
    private long backgroundStartTime = 0;//后台开始时间

    private void accumulateBackgroundTime() {
        // Skipped on the very first foreground entry, when no background stamp exists.
        if (backgroundStartTime > 0) {
            // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes; e.g.
            // stopped at 10000 and restarted at 13500 gives 3500.
            long duration = SystemClock.elapsedRealtime() - backgroundStartTime;
            log("结束后台时长累计计算后台时间：" + duration);
            if (duration < 0) {
                backgroundDuration = 0;
            } else {
                // Replaces the previous value rather than adding to it; the int cast holds spans
                // up to about 24 days.
                backgroundDuration = (int) duration;
            }
        }
    }

    private void startBackgroundTimer() {
        log("开始后台时长累计计算");
        backgroundStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Recreates the set if it is null; a null listener can be stored and is skipped at
     * notification time.
     */
    public void addListener(AppStateListener listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public boolean isAppForeground() {
        return inForeground;
    }

    /**
     * A null listener is ignored here.
     */
    public void removeListener(AppStateListener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    public int getBackgroundDuration() {
        return backgroundDuration;
    }

    public Activity getTopActivity() {
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        // The newest created activity that has not been destroyed; null when there is none.
        return activities.get(0);
    }

    public List<Activity> getActivities() {
        // Returns the live list itself, so callers see later changes, and any edits they make
        // alter the tracking.
        return activities;
    }

}
