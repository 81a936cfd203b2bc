/*
 * Installs itself as the default uncaught exception handler and turns Java crashes into reports.
 * When a thread dies, uncaughtException samples by javaCrashSampling, notifies NativeReportAbility
 * and queues reportCrash on the thread executor. After that, it passes the exception on to the
 * handler that was installed before, if there was one. reportCrash walks to the innermost cause
 * and prints its stack trace. It files an OOM event when that text mentions OutOfMemoryError, and
 * a CRASH_JAVA event otherwise.
 */
package app.monitor;

import android.content.Context;
import android.util.Log;

import com.common.apm.ability.NativeReportAbility;
import com.common.apm.bean.ReportEvent;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import event.Type;

import util.ApmLog;
import util.SystemInfoUtil;
import util.ThreadExecutor;

import helper.CommonInfoProvider;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 捕获 Java 崩溃并按 javaCrashSampling 采样上报，之后交给之前的异常处理器。
 */
public final class CrashAbility extends ReportAbility implements Thread.UncaughtExceptionHandler {

    /**
     * This guard stops a second init from saving this object as its own previous handler.
     */
    public boolean installed;
    /** 之前的异常处理器 **/
    public Thread.UncaughtExceptionHandler defaultHandler;

    public static volatile CrashAbility instance = null;

    // 静态方法区

    public static CrashAbility getInstance() {
        if (instance == null) {
            synchronized (CrashAbility.class) {
                if (instance == null) {
                    instance = new CrashAbility();
                }
            }
        }
        return instance;
    }

    // 非静态方法区

    /** 设为默认的未捕获异常处理器，之前的处理器留作 defaultHandler */
    public final void init(OptionConfig config) {
        this.optionConfig = config;
        if (this.installed) {
            return;
        }
        // The handler is saved before it is replaced so that uncaughtException can forward to it;
        // it stays null when no handler was set.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.installed = true;
    }

    public final void handleUncaughtException(final Thread thread, final Throwable exception) {
        // The rate is a percentage, so 30 passes about three crashes in ten, and crashes that are
        // dropped still reach the previous handler.
        if (!isSampled(this.optionConfig.getJavaCrashSampling())) {
            final String exceptionName = exception != null ? exception.getClass().getName() : "UnknownException";
            ApmLog.log("CrashJavaReportAbility", "Check java crash sampling failed, drop it, exception name: " + exceptionName, Log.VERBOSE);
            return;
        }
        ApmLog.log("CrashJavaReportAbility", "receive uncaught exception", Log.VERBOSE);
        EventDataReportInterface dataReportInterface = this.optionConfig.getDataReportInterface();
        // This call is made even when no report interface is configured.
        NativeReportAbility.getInstance().onJavaCrash();
        if (dataReportInterface != null) {
            // The executor flag is true here and reportCrash sends with flushLog true, while the
            // error paths pass false for both.
            ThreadExecutor.execute(() -> this.reportCrash(exception, thread, dataReportInterface), "apm_javaCrash_upload", true);
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        try {
            handleUncaughtException(thread, throwable);
        } catch (Exception e) {
            ApmLog.log("CrashJavaReportAbility", "handleException failed", Log.VERBOSE);
        }
        Thread.UncaughtExceptionHandler handler = this.defaultHandler;
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }

    public final void reportCrash(Throwable ex, Thread thread, EventDataReportInterface dataReportInterface) {
        final Context mContext = this.optionConfig.getContext();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // 取最内层的 cause
        Throwable rootEx = ex;
        // For a RuntimeException caused by an IOException, the IOException trace is reported; a
        // null exception leaves trace empty.
        while (true) {
            if (rootEx == null) {
                break;
            }
            final Throwable cause = rootEx.getCause();
            if (cause == null) {
                break;
            }
            rootEx = cause;
        }
        String trace = "";
        if (rootEx != null) {
            rootEx.printStackTrace(printWriter);
            trace = writer.toString();
        }
        // OOM is detected by searching the text, so an OutOfMemoryError anywhere in the printed
        // root trace, including a suppressed one, marks the event as OOM.
        boolean oom = trace.contains("OutOfMemoryError");

        ReportEvent event = new ReportEvent(oom ? Type.OOM : Type.CRASH_JAVA);
        event.putAll(CommonInfoProvider.forConfig(this.optionConfig).getCommonInfo());
        event.put("error_process_thread", ThreadExecutor.getThreadName(mContext, thread));
        event.put("error_thread_stack_trace", trace);
        event.appendLog(mContext, "otherThread", SystemInfoUtil.describeThread(thread.getName()));
        // Memory info and process limits are added only to OOM events.
        if (oom) {
            event.appendLog(mContext, "", SystemInfoUtil.getMemoryInfo());
            event.appendLog(mContext, "processLimits", SystemInfoUtil.getProcessLimits());
        }
        reportEvent(mContext, event, optionConfig, dataReportInterface, true);
    }
}
