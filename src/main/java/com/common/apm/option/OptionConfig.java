/*
 * Holds the settings that the monitoring abilities share: the app context, two sampling
 * percentages, the sink that receives event reports and two fixed size limits. Every field is
 * final and set only by the constructor. UserApp builds one instance with 100 for both samplings
 * and hands that same object to the crash, exception, activity and big-image abilities.
 */
package com.common.apm.option;

import android.content.Context;

import com.common.apm.interfaces.EventDataReportInterface;

/** 监控能力的配置：采样率（百分比）、日志上限与上报接口。 */
public class OptionConfig {

    /** logcat 日志最多保留的字符数（保留末尾） **/
    private static final int LOGCAT_MAX_SIZE = 256 * 1024;
    /** 单条上报信息最多的字符数 **/
    private static final int EVENT_LOG_MAX_SIZE = 16 * 1024;

    private final Context context;
    /**
     * Kept exactly as passed, with no range check, so keeping it within 0 to 100 is up to the
     * caller.
     */
    private final int javaCrashSampling;
    private final int errorSampling;
    private final EventDataReportInterface dataReportInterface;

    public OptionConfig(Context context, int javaCrashSampling, int errorSampling, EventDataReportInterface dataReportInterface) {
        this.context = context;
        this.javaCrashSampling = javaCrashSampling;
        this.errorSampling = errorSampling;
        this.dataReportInterface = dataReportInterface;
    }

    public Context getContext() {
        return context;
    }

    public int getJavaCrashSampling() {
        return javaCrashSampling;
    }

    public int getErrorSampling() {
        return errorSampling;
    }

    public EventDataReportInterface getDataReportInterface() {
        return dataReportInterface;
    }

    /**
     * Answers the class constant, so every instance reports the same limit whatever it was
     * constructed with.
     */
    public int getLogcatMaxSize() {
        return LOGCAT_MAX_SIZE;
    }

    public int getEventLogMaxSize() {
        return EVENT_LOG_MAX_SIZE;
    }
}
