/*
 * Reports caught Java exceptions and Unity errors, and each report is gated by the errorSampling
 * percentage in optionConfig. handleJavaError checks sampling and then queues reportJavaError.
 * That method prints the innermost cause's stack trace, truncates it and sends an EXCEPTION_JAVA
 * event. reportUnityError builds an ERROR_U3D event directly on the executor. optionConfig must be
 * set before any call, and nothing is sent when the config has no report interface.
 */
package app.monitor;

import android.content.Context;
import android.util.Log;

import com.common.apm.bean.ReportEvent;
import com.common.apm.interfaces.EventDataReportInterface;

import event.Type;

import util.ApmLog;
import util.ThreadExecutor;

import helper.CommonInfoProvider;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 上报被捕获的 Java 异常与 Unity 错误，按 errorSampling 采样。
 */
public final class ExceptionAbility extends ReportAbility {

    public static volatile ExceptionAbility instance = null;

    // 静态方法区

    public static ExceptionAbility getInstance() {
        if (instance == null) {
            synchronized (ExceptionAbility.class) {
                if (instance == null) {
                    instance = new ExceptionAbility();
                }
            }
        }
        return instance;
    }

    // 非静态方法区

    public final void reportJavaError(Throwable exception, EventDataReportInterface dataReportInterface) {
        // Runs on the executor thread rather than on the caller's thread.
        Context mContext = this.optionConfig.getContext();
        ReportEvent event = new ReportEvent(Type.EXCEPTION_JAVA);
        event.putAll(CommonInfoProvider.forConfig(this.optionConfig).getCommonInfo());
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // 取最内层的 cause
        Throwable rootEx = exception;
        // A null throwable leaves trace empty, and truncateMessage then turns it into the text
        // "null".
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
            trace = stringWriter.toString();
        }
        // Truncation happens here, while CrashAbility sends its traces at full length.
        trace = truncateMessage(trace);
        event.put("error_thread_stack_trace", trace);
        reportEvent(mContext, event, optionConfig, dataReportInterface, false);
    }

    public final void handleJavaError(Throwable throwable) {
        // A rate of 0 or less drops everything, and a rate of 100 or more keeps everything.
        if (!isSampled(this.optionConfig.getErrorSampling())) {
            final String exceptionName = throwable != null ? throwable.getClass().getName() : "UnknownException";
            ApmLog.log("ErrorReportAbility", "Check java exception sampling failed, drop it, exception name: " + exceptionName, Log.VERBOSE);
            return;
        }
        EventDataReportInterface dataReportInterface = this.optionConfig.getDataReportInterface();
        if (dataReportInterface != null) {
            ThreadExecutor.execute(() -> reportJavaError(throwable, dataReportInterface), "apm_javaError_upload", false);
        }
    }

    /** 上报 Unity 错误信息 */
    public final void reportUnityError(int errorType, String errorName, String errorMessage, String stackTrace, boolean quitProgram) {
        // Unity errors that are dropped are only logged, by their name.
        if (!isSampled(this.optionConfig.getErrorSampling())) {
            ApmLog.log("ErrorReportAbility", "Check u3d sampling failed, drop it, exception name: " + errorName, Log.VERBOSE);
            return;
        }
        EventDataReportInterface dataReportInterface = this.optionConfig.getDataReportInterface();
        if (dataReportInterface != null) {
            // The event is built on the executor thread from the arguments captured by the lambda.
            ThreadExecutor.execute(() -> {
                Context mContext = this.optionConfig.getContext();
                ReportEvent event = new ReportEvent(Type.ERROR_U3D);
                event.putAll(CommonInfoProvider.forConfig(this.optionConfig).getCommonInfo());
                // The stack trace and the message are each truncated separately to
                // eventLogMaxSize, while the type, name and quit flag are sent unchanged.
                event.put("error_thread_stack_trace", truncateMessage(stackTrace));
                event.put("unity_error_type", errorType);
                event.put("unity_error_name", errorName);
                event.put("unity_error_message", truncateMessage(errorMessage));
                event.put("unity_error_quit_program", quitProgram);
                reportEvent(mContext, event, optionConfig, dataReportInterface, false);
            }, "apm_unityError_upload", false);
        }
    }
}
