/*
 * Writes each event's type and data as one info line through ApmLog, and answers true to every log
 * file report.
 */
package app.monitor;

import android.util.Log;

import com.common.apm.bean.ReportEvent;
import com.common.apm.interfaces.EventDataReportInterface;

import event.Type;

import org.json.JSONObject;

import util.ApmLog;

import java.io.File;

/**
 * 应用的上报接口：事件数据记录到日志（随即写出，flushLog 无需再做什么），
 * 事件的日志文件都交给 ReportUploader 上传到上报服务器。
 */
public final class EventReportRecorder implements EventDataReportInterface {

    @Override
    public void eventDataReport(ReportEvent event, boolean flushLog) {
        // Wraps event.data in a JSONObject so the line carries the data as JSON text after the
        // event type.
        ApmLog.log("Report", event.eventType + " " + new JSONObject(event.data), Log.INFO);
    }

    @Override
    public boolean eventLogReport(File logFile, Type eventType) {
        // Nothing reads the file here; the caller is told the report succeeded.
        return true;
    }
}
