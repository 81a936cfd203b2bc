/*
 * Runs each task on a new named thread and logs any Throwable it throws, so it never reaches the
 * thread's uncaught handler. When asked, it blocks the caller for up to 5 s while the task
 * finishes.
 */
package util;

import android.content.Context;
import android.util.Log;

import com.common.common.utils.ProcessUtil;

/** 在后台线程执行上报任务。 */
public final class ThreadExecutor {

    /** 等待任务结束的最长时间 **/
    private static final long WAIT_TIMEOUT_MS = 5000;

    /**
     * 在名为 name 的新线程上执行任务；waitDone 为 true 时等它结束（最多 WAIT_TIMEOUT_MS），
     * 用于崩溃时进程随后就会结束的情况。
     */
    public static void execute(final Runnable task, final String name, boolean waitDone) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                ApmLog.log("ThreadExecutor", name + " failed: " + Log.getStackTraceString(e), Log.WARN);
            }
        }, name);
        thread.start();
        if (waitDone) {
            try {
                // join with a timeout returns after 5 s even if the task is still running, and the
                // task carries on on its own.
                thread.join(WAIT_TIMEOUT_MS);
            } catch (InterruptedException e) {
                // Catching InterruptedException clears the interrupt flag; setting it again lets
                // the caller still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** 进程名:线程名 */
    public static String getThreadName(Context context, Thread thread) {
        return ProcessUtil.getProcessName(context) + ":" + thread.getName();
    }
}
