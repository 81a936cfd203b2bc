/*
 * Builds a fresh map of fields on each call from the config's Context, the build constants, the
 * process name and the activity monitor. LinkedHashMap keeps the keys in insertion order, so
 * package_name always comes first.
 */
package helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.common.apm.option.OptionConfig;
import com.common.common.utils.ProcessUtil;

import app.monitor.ActivityMonitorAbility;
import appinfo.PackageInfoLoader;

import java.util.LinkedHashMap;
import java.util.Map;

/** 每条上报事件都带上的公共信息：应用、系统、设备与进程状态。 */
public final class CommonInfoProvider {

    private final OptionConfig optionConfig;

    private CommonInfoProvider(OptionConfig optionConfig) {
        this.optionConfig = optionConfig;
    }

    public static CommonInfoProvider forConfig(OptionConfig optionConfig) {
        return new CommonInfoProvider(optionConfig);
    }

    public Map<String, Object> getCommonInfo() {
        Context context = optionConfig.getContext();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("package_name", context.getPackageName());
        try {
            PackageInfo packageInfo = PackageInfoLoader.getPackageInfo(context);
            info.put("app_version_name", packageInfo.versionName);
            info.put("app_version_code", packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            info.put("app_version_name", "");
        }
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", Build.VERSION.SDK_INT);
        info.put("device_brand", Build.MANUFACTURER);
        info.put("device_model", Build.MODEL);
        info.put("process_name", ProcessUtil.getProcessName(context));
        ActivityMonitorAbility activityMonitor = ActivityMonitorAbility.getInstance();
        info.put("is_foreground", activityMonitor.foreground);
        // elapsedRealtime() counts milliseconds since boot; with startTimeMs at 5000 and a current
        // value of 65000, the run time is 60000. The value is meaningful only if startTimeMs comes
        // from the same clock.
        info.put("app_run_time", SystemClock.elapsedRealtime() - activityMonitor.startTimeMs);
        return info;
    }
}
