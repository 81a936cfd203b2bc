/*
 * Formats byte counts as two-decimal strings and logs system and per-process memory figures.
 * isLowMemory asks ActivityManager for system memory, logs the totals, the threshold and the
 * low-memory flag, and then calls logProcessMemory to log this process's PSS and dirty-page
 * breakdown before returning the flag. formatKb converts kilobyte figures, which is the unit
 * Debug.MemoryInfo reports in, and passes them to formatBytes.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.math.BigDecimal;

public class MemoryUtil {

    /**
     * Divides by 1024 one unit at a time and returns at the first unit whose value is at least 1.
     * For example, 1536 gives 1.5 kb, which is below 1 mb, so the result is "1.50". Only inputs
     * under 1024 carry unit text; all other results are bare numbers.
     */
    public static String formatBytes(double value) {
        double kb = value / 1024d;
        if (kb < 1) {
            // Plain double concatenation, so 512 gives "512.0Byte".
            return value + "Byte";
        }
        double mb = kb / 1024d;
        if (mb < 1) {
            // Double.toString produces the double's short decimal form, so HALF_UP rounding works
            // on that text rather than on the exact binary value.
            return new BigDecimal(Double.toString(kb)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "";
        }
        double gb = mb / 1024d;
        if (gb < 1) {
            return new BigDecimal(Double.toString(mb)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "";
        }
        double tb = gb / 1024d;
        if (tb < 1) {
            return new BigDecimal(Double.toString(gb)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "";
        }
        // This branch hands the double straight to BigDecimal, which keeps the full binary
        // expansion before rounding.
        return new BigDecimal(tb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "";
    }

    private static void logMemory(String msg) {
        Logger.log("MemoryUtil", msg);
    }

    private static void logProcessMemory(ActivityManager activityManager) {
        // Queries only this process's pid, so at most one entry is used; the length check covers
        // an empty result.
        android.os.Debug.MemoryInfo[] memoryInfoList = activityManager
                .getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        if (memoryInfoList.length > 0) {
            // getTotalPss and the pss and dirty fields are in kilobytes, which is why formatKb is
            // used for all of them.
            logMemory("-PSS memoryInfo,totalPss: "
                    + formatKb(memoryInfoList[0].getTotalPss()));
            int dalvikPss = memoryInfoList[0].dalvikPss;
            int dalvikPrivateDirty = memoryInfoList[0].dalvikPrivateDirty;
            int dalvikSharedDirty = memoryInfoList[0].dalvikSharedDirty;
            logMemory(" dalvikPss: " + formatKb(dalvikPss));
            logMemory(" privateDirty: " + formatKb(dalvikPrivateDirty));
            logMemory(" sharedDirty: " + formatKb(dalvikSharedDirty));
            logMemory("\n");

            int nativePss = memoryInfoList[0].nativePss;
            int nativePrivateDirty = memoryInfoList[0].nativePrivateDirty;
            int nativeSharedDirty = memoryInfoList[0].nativeSharedDirty;
            logMemory(" nativePss: " + formatKb(nativePss));
            logMemory(" privateDirty: " + formatKb(nativePrivateDirty));
            logMemory(" sharedDirty: " + formatKb(nativeSharedDirty));

            int otherPss = memoryInfoList[0].otherPss;
            int otherPrivateDirty = memoryInfoList[0].otherPrivateDirty;
            int otherSharedDirty = memoryInfoList[0].otherSharedDirty;
            logMemory(" otherPss: " + formatKb(otherPss));
            logMemory(" privateDirty: " + formatKb(otherPrivateDirty));
            logMemory(" sharedDirty: " + formatKb(otherSharedDirty));
        }
    }

    /**
     * Multiplies by 1024 before formatting. For example, 2048 kB becomes 2097152 bytes, which is 2
     * mb and formats as "2.00".
     */
    public static String formatKb(double value) {
        return formatBytes(value * 1024d);
    }

    /**
     * Logs on every call as a side effect. The return value comes only from memoryInfo.lowMemory.
     */
    public static boolean isLowMemory(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem, availMem and threshold are in bytes, so formatBytes is used directly.
        logMemory("" + formatBytes(memoryInfo.totalMem));
        logMemory("" + formatBytes(memoryInfo.availMem));
        logMemory("系统剩余内存低于 " + formatBytes(memoryInfo.threshold) + " 时视为低内存运行");
        logMemory("系统是否处于低内存运行：" + memoryInfo.lowMemory);
        logProcessMemory(activityManager);
        return memoryInfo.lowMemory;
    }

}
