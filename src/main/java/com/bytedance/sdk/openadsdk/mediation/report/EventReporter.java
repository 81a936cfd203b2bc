/*
 * Sends log events through EventUploader. init configures it once, with a default real-time queue
 * and a batch queue sized from the given limits, then starts it. report marks each event and
 * queues it, and flushPending pushes pending events out. The init guard is static, so only the
 * first call in the process takes effect, whichever instance makes it.
 */
package com.bytedance.sdk.openadsdk.mediation.report;

import com.bytedance.sdk.component.stats.upload.core.EventUploader;
import com.bytedance.sdk.component.stats.upload.core.UploadOptions;
import com.bytedance.sdk.component.stats.upload.core.policy.queue.QueuePolicy;
import com.bytedance.sdk.openadsdk.mediation.base.ContextHolder;
import com.bytedance.sdk.openadsdk.mediation.stats.event.EventUploadConfig;
import com.bytedance.sdk.openadsdk.mediation.stats.event.EventUploadMonitor;
import com.bytedance.sdk.openadsdk.mediation.stats.event.LogEvent;
import com.bytedance.sdk.openadsdk.mediation.stats.event.LogEventItem;
import com.bytedance.sdk.openadsdk.mediation.stats.event.settings.UploadSettings;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class EventReporter implements ReportSender {
   public static final AtomicBoolean initialized = new AtomicBoolean(false);

   public EventReporter() {
   }

   @Override
   public void init(int sendSize, int maxCount) {
      // The batch policy receives maxCount before sendSize, the reverse of this method's parameter
      // order.
      if (initialized.compareAndSet(false, true)) {
         // 172800000L is 48 hours in milliseconds
         EventUploader.init((new UploadOptions.Builder()).setEventConfig(new EventUploadConfig()).setRealTimePolicy(QueuePolicy.createDefault()).setBatchPolicy(QueuePolicy.create(maxCount, sendSize, 172800000L)).setDebug(false).setMonitor(new EventUploadMonitor()).setSettings(UploadSettings.DEFAULT).build(), ContextHolder.getContext());
         EventUploader.start();
      }
   }

   @Override
   public void report(LogEvent event, int pagmDebugFlag) {
      // Store type 0 is set on every event and priority 1 only on real-time ones, matching the
      // marking EventManager applies on the initializer path.
      event.setStoreType((byte)0);
      if (event.isRealTime()) {
         event.setPriority((byte)1);
      }

      attachStagingFlag(event, pagmDebugFlag);
      EventUploader.send(new LogEventItem(event));
   }

   @Override
   public void flushPending() {
      EventUploader.flush();
   }

   private static void attachStagingFlag(LogEvent event, int pagmDebugFlag) {
      // Flags of zero or below and events without a params object are left unchanged. A failure is
      // reported rather than thrown, so report still sends the event.
      if (event != null && pagmDebugFlag > 0) {
         try {
            JSONObject extra = event.getEventJson();
            JSONObject params = extra == null ? null : extra.optJSONObject("params");
            if (params != null) {
               params.put("_ad_staging_flag", pagmDebugFlag);
            }
         } catch (Throwable e) {
            ErrorReporter.report(e, "", "", "", 61, "");
         }

      }
   }
}
