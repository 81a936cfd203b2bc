/*
 * Adapts the tracker library to mediation logging by answering each TrackerConfig query from
 * LogConfig settings, with debug mode taken from LogConfig runtime state instead. createEvent
 * turns a raw UTF-8 JSON payload into a LogEventRequest. It stamps the log type and request count
 * on the record and copies the count into params.event_extra as "_reqc". Batches are handed to
 * LogBatchUploader, and serialization comes from LogConfigProvider.INSTANCE.
 */
package com.bytedance.sdk.openadsdk.mediation.eventlog;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.tracker.TrackerConfig;
import com.bytedance.tracker.TrackerEvent;
import com.bytedance.tracker.upload.EventSerializer;
import com.bytedance.tracker.upload.UploadCallback;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONObject;

public class AppLogConfig extends TrackerConfig {
   @Override
   public int getVersion() {
      // Settings are fetched from LogConfig on every call rather than held in a field, so each
      // getter returns whatever the current settings object holds.
      return LogConfig.getInstance().getSettings().version;
   }

   @Override
   public long getSessionTimeout() {
      return LogConfig.getInstance().getSettings().sessionTimeout;
   }

   @Override
   public TrackerEvent createEvent(String eventName, byte[] payload, int logType, int requestCount) {
      return this.createEventRecord(eventName, payload, logType, requestCount);
   }

   @Override
   public EventSerializer getSerializer() {
      return LogConfigProvider.INSTANCE;
   }

   @Override
   public boolean isEnabled() {
      return LogConfig.getInstance().getSettings().enabled;
   }

   @Override
   public long getRetryInterval() {
      return LogConfig.getInstance().getSettings().retryInterval;
   }

   @Override
   public long getMaxCacheAge() {
      return LogConfig.getInstance().getSettings().maxCacheAge;
   }

   @Override
   public int getMaxBatchSize() {
      return LogConfig.getInstance().getSettings().maxBatchSize;
   }

   @Override
   public int getMaxRetries() {
      return LogConfig.getInstance().getSettings().maxRetries;
   }

   @Override
   public boolean isDebugMode() {
      // Debug mode comes from runtime state, not from the settings object the other getters read.
      return LogConfig.getRuntimeState().debugMode;
   }

   @Override
   public String getEventName() {
      return "mediation_app_log_event";
   }

   @Override
   public long getExpiration() {
      return LogConfig.getInstance().getSettings().expiration;
   }

   @Override
   public void sendBatch(ArrayList events, UploadCallback callback) {
      LogBatchUploader.upload(events, callback);
   }

   /**
    * Returns null when the record cannot be built, for example when payload is null or its text
    * cannot be parsed into a JSON object; the exception is reported rather than thrown.
    */
   public LogEventRequest createEventRecord(String eventName, byte[] payload, int logType, int requestCount) {
      LogEventRequest eventRecord = null;

      try {
         eventRecord = new LogEventRequest(eventName, PangleNetworkBridge.jsonObjectInit(new String(payload, StandardCharsets.UTF_8)), logType);
         eventRecord.setLogType(logType);
         eventRecord.setRequestCount(requestCount);
         // Runs after the setters and catches its own errors, so a failure while writing
         // event_extra still returns the built record.
         attachRequestCount(eventRecord, requestCount);
      } catch (Throwable e) {
         ErrorReporter.report(e, "", "", "", 54, "");
      }

      return eventRecord;
   }

   @Override
   public long getDelay() {
      return LogConfig.getInstance().getSettings().delay;
   }

   @Override
   public boolean isEventAllowed(int logType) {
      Set<Integer> allowList = LogConfig.getInstance().getSettings().allowedLogTypes;
      // A non-empty allow list decides alone: with {1, 3}, type 3 passes and type 2 is rejected. A
      // null or empty list defers to the parent rule.
      return allowList != null && !allowList.isEmpty() ? allowList.contains(logType) : super.isEventAllowed(logType);
   }

   // Stores the request count inside the event_extra JSON string of the params
   private static void attachRequestCount(LogEventRequest req, int requestCount) {
      try {
         JSONObject record = req.getEventJson();
         if (record == null) {
            return;
         }

         JSONObject params = record.optJSONObject("params");
         if (params == null) {
            return;
         }

         // optString yields an empty string when event_extra is absent, so a fresh object is
         // started. With requestCount 2, a missing value becomes {"_reqc":2}, while {"a":1}
         // becomes {"a":1,"_reqc":2}.
         String extra = params.optString("event_extra");
         JSONObject extraObj = TextUtils.isEmpty(extra) ? new JSONObject() : PangleNetworkBridge.jsonObjectInit(extra);
         extraObj.putOpt("_reqc", requestCount);
         // The result is written back as a JSON string, not a nested object, in the same form it
         // was read.
         params.putOpt("event_extra", extraObj.toString());
      } catch (Throwable e) {
         ErrorReporter.report(e, "", "", "", 125, "");
      }

   }
}
