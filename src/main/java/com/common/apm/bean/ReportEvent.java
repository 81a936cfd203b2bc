/*
 * Collects an event's fields in insertion order, starting with its type name and creation time. It
 * also writes named sections to one log file per event, which is created on first use.
 */
package com.common.apm.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import event.Type;

import util.ApmLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** 一条上报事件：事件数据，以及按段写入的日志文件（页面事件、logcat 等）。 */
public class ReportEvent {

    public final Type eventType;
    /**
     * Putting an existing key, event_type included, replaces the value but keeps its original
     * position.
     */
    public final Map<String, Object> data = new LinkedHashMap<>();
    /** 日志文件，第一次 appendLog 时在 files/apm 下创建 **/
    public File logFile;
    public RandomAccessFile randomAccessFile;

    public ReportEvent(Type eventType) {
        this.eventType = eventType;
        data.put("event_type", eventType.name());
        data.put("event_time", System.currentTimeMillis());
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public void putAll(Map<String, Object> values) {
        data.putAll(values);
    }

    /** 在日志文件末尾追加一段，name 为空时不写段名 */
    public void appendLog(Context context, String name, String content) {
        try {
            // If creation fails, the handle stays null and the next call tries again.
            // createTempFile gives each event a unique file named after its type under files/apm.
            if (randomAccessFile == null) {
                File dir = new File(context.getFilesDir(), "apm");
                dir.mkdirs();
                logFile = File.createTempFile(eventType.name() + "_", ".log", dir);
                randomAccessFile = new RandomAccessFile(logFile, "rw");
            }
            StringBuilder section = new StringBuilder();
            if (!TextUtils.isEmpty(name)) {
                section.append("---------- ").append(name).append(" ----------\n");
            }
            section.append(content).append("\n");
            // Seeking to the current length makes each write an append.
            randomAccessFile.seek(randomAccessFile.length());
            randomAccessFile.write(section.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // IO errors are only logged, and the caller is not told that the section was lost.
            ApmLog.log("ReportEvent", "append log " + name + " failed: " + e, Log.WARN);
        }
    }
}
