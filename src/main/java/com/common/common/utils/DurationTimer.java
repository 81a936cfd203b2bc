/*
 * Keeps named start times in one shared map and measures elapsed milliseconds from them. start or
 * startAt records a mark; end sends an analytics event with the name and elapsed time, then drops
 * the mark. getDuration compares two marks.
 */
package com.common.common.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import codec.StringDecoder;
import app.statistic.AnalyticsProxy;

/**
 * 耗时打点计时工具类
 * 支持标记时间附加到自定义事件进行发送
 */
public class DurationTimer {
    private static DurationTimer instance;
    /**
     * Maps each key to its start time in ms; the map is concurrent so marks can be set and read
     * from several threads.
     */
    ConcurrentHashMap<String,Long> timers;

    private DurationTimer() {
    }

    public static DurationTimer getInstance() {
        // Not synchronized; init must run before any mark, and this call runs it for the first
        // instance.
        if(instance==null) {
            instance = new DurationTimer();
            instance.init();
        }
        return instance;
    }

    public void start(String key){
        // Empty or null keys are ignored; ConcurrentHashMap rejects null keys.
        if(!TextUtils.isEmpty(key))
            timers.put(key,System.currentTimeMillis());
    }

    public void startAt(String key, long startTime){
        // Accepts any start time in ms that the caller supplies, such as one taken earlier from
        // the same clock.
        if(!TextUtils.isEmpty(key))
            timers.put(key,startTime);
    }

    public void end(String key){
        if(TextUtils.isEmpty(key) || !timers.containsKey(key))
            return;
        Long dur = getElapsed(key);
        // No event is sent when the elapsed time is missing or not positive, but the mark is still
        // removed.
        if(dur!=null && dur>0){
            HashMap<String, Object> message = new HashMap<>();
            message.put("name",key);
            message.put("_duration_ms",dur);
            AnalyticsProxy.logEvent(StringDecoder.decode(new byte[]{}, new byte[]{}),message,1);
        }
        timers.remove(key);
    }

    public Long getDuration(String key, String another){
        if(timers.containsKey(key) && timers.containsKey(another)){
            long start = timers.get(key);
            long end = timers.get(another);
            long duration = end - start;
            // The absolute difference, whichever mark is later; marks at 500 and 200 give 300.
            return duration<=0?-duration:duration;
        }
        return null;
    }

    public void init() {
        // Replaces the map, so calling it again discards all pending marks.
        timers = new ConcurrentHashMap<>();
    }

    /**
     * 获取某个记录时间到当前的耗时
     */
    public Long getElapsed(String key){
        if(timers.containsKey(key)){
            long start = timers.get(key);
            long dur = System.currentTimeMillis() - start;
            // A start at or after the current time gives null rather than 0 or a negative value.
            if(dur>0)
                return dur;
        }
        return null;
    }
}
