/*
 * Builds plain-text diagnostics for crash reports. describeThread dumps the state and stack of
 * threads picked by name, getMemoryInfo gives Java and native heap figures in bytes, and
 * getProcessLimits copies the kernel's per-process limits from procfs. describeThread and
 * getProcessLimits put a missing thread or a read error into the returned text instead of
 * throwing.
 */
package util;

import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

/** 崩溃日志里附带的线程、内存与进程限制信息。 */
public final class SystemInfoUtil {

    /** 名为 threadName 的线程的状态与调用栈 */
    public static String describeThread(String threadName) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            // Thread names need not be unique, so every live thread with that name is dumped, one
            // after another.
            if (!thread.getName().equals(threadName)) {
                continue;
            }
            builder.append('"').append(thread.getName()).append("\" id=").append(thread.getId())
                    .append(" prio=").append(thread.getPriority())
                    .append(" daemon=").append(thread.isDaemon())
                    .append(" state=").append(thread.getState()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                builder.append("    at ").append(element).append('\n');
            }
        }
        // An empty builder means no live thread had that name.
        return builder.length() > 0 ? builder.toString() : "thread " + threadName + " not alive";
    }

    /** Java 堆与 native 堆的使用情况 */
    public static String getMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        // totalMemory is the heap the VM has reserved so far and freeMemory is the unused part of
        // it, so the Java heap in use is total minus free; maxMemory is the limit it may grow to.
        return "java heap: max=" + runtime.maxMemory() + " total=" + runtime.totalMemory() + " free=" + runtime.freeMemory()
                + "\nnative heap: size=" + Debug.getNativeHeapSize() + " allocated=" + Debug.getNativeHeapAllocatedSize()
                + " free=" + Debug.getNativeHeapFreeSize();
    }

    /** /proc/self/limits 的内容 */
    public static String getProcessLimits() {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/limits"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            // After a read error, the lines read so far are kept and the error is appended after
            // them.
            builder.append("[error:").append(e).append(']');
        }
        return builder.toString();
    }
}
