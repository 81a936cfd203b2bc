/*
 * Forwards the system's configuration and memory callbacks to ActivityMonitorAbility.logLifecycle
 * as lines of text, with no activity attached.
 */
package app.monitor;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/** 把配置变化与内存紧张记录到页面事件日志。 */
public final class ComponentCallbackMonitor implements ComponentCallbacks2 {

    public final ActivityMonitorAbility monitor;

    public ComponentCallbackMonitor(ActivityMonitorAbility monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Null goes in the second argument because these callbacks belong to the whole app and not
        // to one page; the text comes from the Configuration's toString.
        ActivityMonitorAbility.logLifecycle(this.monitor, null, "onConfigurationChanged " + newConfig);
    }

    @Override
    public final void onLowMemory() {
        ActivityMonitorAbility.logLifecycle(this.monitor, null, "onLowMemory");
    }

    @Override
    public final void onTrimMemory(int level) {
        // The level is logged as the raw number that ComponentCallbacks2 passes in.
        ActivityMonitorAbility.logLifecycle(this.monitor, null, "onTrimMemory level " + level);
    }
}
