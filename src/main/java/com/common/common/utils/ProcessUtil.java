/*
 * Finds the current process name and caches it in a static field. It tries
 * Application.getProcessName on API 28 and later, then reflection on
 * ActivityThread.currentProcessName, then a scan of ActivityManager's running processes for this
 * pid. isMainProcess compares the resulting name with the package name from AppPackageUtil.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.shell.AppPackageUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 进程工具类
 */
public class ProcessUtil {

    /**
     * Shared cache. A null or empty value is never treated as cached, so a failed lookup is
     * retried on the next call.
     */
    private static String processName;
    /**
     * 获取当前进程名称，结果会被缓存
     */
    @Nullable
    public static String getProcessName(@NonNull Context context) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        // Each step overwrites the field, and the last fallback's result is stored even when it is
        // null.
        processName = getProcessNameApi28();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        //1)通过反射ActivityThread获取当前进程名
        processName = getProcessNameReflect();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        //2)通过ActivityManager
        processName = getProcessNameFromManager(context);

        return processName;
    }

    /**
     * 通过反射ActivityThread获取当前进程名
     */
    public static String getProcessNameReflect() {
        String processName = null;
        try {
            // Loaded through the framework class loader without initializing the class. Any
            // failure, including a missing method, is caught and gives null.
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false,
                    Application.class.getClassLoader());
            Method getProcessName = activityThread.getDeclaredMethod("currentProcessName");
            getProcessName.setAccessible(true);
            // currentProcessName is static, hence the null receiver. A result that is not a String
            // is ignored.
            Object result = getProcessName.invoke(null);
            if (result instanceof String) {
                processName = (String) result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * Android 9.0 及以上通过 Application#getProcessName 获取
     */
    public static String getProcessNameApi28() {
        // API 28 is Android 9, the first release with the static Application.getProcessName.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }

    /**
     * 通过ActivityManager 获取进程名
     */
    public static String getProcessNameFromManager(Context context) {
        if (context == null) {
            return null;
        }
        int currentProcessId = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> mRunningProcesses =
                manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, in which case no name is found.
        if (mRunningProcesses == null) {
            return null;
        }
        // The first entry whose pid matches wins; if none matches, the result is null.
        for (ActivityManager.RunningAppProcessInfo info : mRunningProcesses) {
            if (info.pid == currentProcessId) {
                processName = info.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * 是否在主进程
     */
    public static boolean isMainProcess(@NonNull Context context) {
        // TextUtils.equals treats two nulls as equal, so this returns true when both the package
        // name and the process name come back null.
        return TextUtils.equals(AppPackageUtil.getPackageName(context), getProcessName(context));
    }

}
