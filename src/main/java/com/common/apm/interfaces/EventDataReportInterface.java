package com.common.apm.interfaces;

import com.common.apm.bean.ReportEvent;

import event.Type;

import java.io.File;

/** 应用提供的上报接口：接收事件数据，并决定事件的日志文件是否上传。 */
public interface EventDataReportInterface {

    /** 上报事件数据，flushLog 为 true 时进程随后即将结束 */
    void eventDataReport(ReportEvent event, boolean flushLog);

    /** 返回 true 时事件的日志文件会被上传到上报服务器 */
    boolean eventLogReport(File logFile, Type eventType);
}
