/*
 * Serves as the base for the report abilities, holding their optionConfig and the send path they
 * share. isSampled decides by percentage whether to report. reportEvent appends the page event log
 * and a bounded logcat dump to the event's log, and closes the event's file handle. It then passes
 * the event to the report interface, and uploads the log file when eventLogReport returns true.
 * truncateMessage limits text to eventLogMaxSize characters.
 */
package app.monitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.apm.bean.ReportEvent;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import util.ApmLog;
import util.ReportUploader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Random;

/** 错误上报能力的抽象基类。 */
public abstract class ReportAbility {

    /** 按采样率（百分比）判断本次是否上报 */
    public static boolean isSampled(int rate) {
        ApmLog.log("Ability", "sampling number is " + rate, Log.VERBOSE);
        // A rate of 0 or less never reports and 100 or more always does; at 25, a report is made
        // when nextInt(100) gives 0 to 24, about one time in four.
        if (rate <= 0) {
            return false;
        }
        if (rate < 100) {
            int r = new Random().nextInt(100);
            ApmLog.log("Ability", "random number is " + r, Log.VERBOSE);
            return r < rate;
        }
        return true;
    }

    /** 附加页面事件日志与 logcat 后上报事件 */
    public static void reportEvent(Context mContext, ReportEvent event, OptionConfig optionConfig,
            EventDataReportInterface dataReportInterface, boolean flushLog) {
        // 附带页面事件日志
        ActivityMonitorAbility activityMonitor = ActivityMonitorAbility.getInstance();
        event.appendLog(mContext, "pageEvent", activityMonitor.logBuilder.toString());

        // 执行 logcat -d -v threadtime 获取日志，超过上限时只保留末尾部分
        int maxSize = optionConfig.getLogcatMaxSize();
        BufferedReader reader = null;
        String logContent;
        StringBuilder logcatContent = new StringBuilder();
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec("logcat -d -v threadtime");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                logcatContent.append(line);
                logcatContent.append("\n");
                // Trimming keeps the newest text: with maxSize 1000 and 1050 characters built, the
                // first 50 are removed, possibly in the middle of a line. A maxSize of 0 or less
                // keeps everything.
                if (maxSize > 0 && logcatContent.length() > maxSize) {
                    logcatContent.delete(0, logcatContent.length() - maxSize);
                }
            }
            logContent = logcatContent.toString();
        } catch (Throwable e) {
            // On failure, the text read so far is kept and the error is appended, so the report
            // still goes out.
            logContent = logcatContent.append("\n[error:").append(e.toString()).append("]").toString();
        } finally {
            // 关闭进程的 IO 流
            if (process != null) {
                try { process.getOutputStream().close(); } catch (IOException ignored) {}
                try { process.getInputStream().close(); } catch (IOException ignored) {}
                try { process.getErrorStream().close(); } catch (IOException ignored) {}
            }
        }
        event.appendLog(mContext, "logcat", logContent);

        // The file is closed before the event is passed on and its logFile may be uploaded.
        if (event.randomAccessFile != null) {
            try {
                event.randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dataReportInterface.eventDataReport(event, flushLog);
        if (dataReportInterface.eventLogReport(event.logFile, event.eventType)) {
            ReportUploader.upload(event.logFile);
        }
    }

    /** 上报配置 */
    public OptionConfig optionConfig;

    /** 按 eventLogMaxSize 截断过长的上报信息。 */
    public final String truncateMessage(String message) {
        // Null or empty input becomes the text "null" rather than an empty string.
        if (TextUtils.isEmpty(message)) {
            return "null";
        }
        int maxMessageSize = optionConfig.getEventLogMaxSize();
        // A negative limit turns truncation off, while 0 cuts the whole message and keeps only the
        // notice.
        if (maxMessageSize < 0) {
            return message;
        }
        if (message.length() > maxMessageSize) {
            // With a limit of 10 and a 25-character message, the result is the first 10 characters
            // followed by the notice, so the returned text is longer than the limit.
            message = message.substring(0, maxMessageSize) + String.format(Locale.US, "... [Message exceeds %d chars, truncated!]", maxMessageSize);
        }
        return message;
    }
}
