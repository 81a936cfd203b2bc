/*
 * Static entry point for log events that lazily creates a single EventReporter as the delegate and
 * initializes it once with send limits from MediationSettings. Each event goes to the delegate, to
 * MediationInitializer, or to both, depending on SendLogType. Initializer start-up in sendCached
 * is tried during init and before every initializer-path report. Its flag is cleared on failure,
 * so a later call retries.
 */
package com.bytedance.sdk.openadsdk.mediation.report;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.mediation.base.ContextHolder;
import com.bytedance.sdk.openadsdk.mediation.common.settings.MediationSettings;
import com.bytedance.sdk.openadsdk.mediation.eventlog.LogEventRequest;
import com.bytedance.sdk.openadsdk.mediation.eventlog.MediationInitializer;
import com.bytedance.sdk.openadsdk.mediation.eventlog.SendLogType;
import com.bytedance.sdk.openadsdk.mediation.stats.event.LogEvent;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.concurrent.atomic.AtomicBoolean;

public class EventManager {
   private static final AtomicBoolean started = new AtomicBoolean(false);
   private static final AtomicBoolean flushed = new AtomicBoolean(false);
   /**
    * Being public, it can be assigned from outside; ensureDelegate only fills it while it is null.
    */
   public static volatile ReportSender delegate;

   public static void init() {
      if (started.compareAndSet(false, true)) {
         Pair<Integer, Integer> pair = MediationSettings.getInstance().getLogSendLimits();
         if (null == delegate) {
            ensureDelegate();
         }

         // first is the send size and second the maximum count, following the ReportSender
         // parameter order.
         delegate.init(pair.first, pair.second);
         sendCached();
      }
   }

   public static void sendCached() {
      if (!SendLogType.isEnabled()) {
         return;
      }

      if (flushed.compareAndSet(false, true)) {
         try {
            MediationInitializer.init(ContextHolder.getContext());
         } catch (Throwable e) {
            ErrorReporter.report(e, "", "", "", 77, "");
            flushed.set(false);
         }
      }

   }

   public static void report(LogEvent event) {
      if (null == delegate) {
         ensureDelegate();
      }

      // 2: initializer only; 3: delegate and initializer; otherwise delegate only
      int logType = SendLogType.getType();
      switch (logType) {
         case 2:
            // EventReporter writes _ad_staging_flag only for flags above zero, so -1 adds none,
            // while case 3 tags the event given to the delegate with 1.
            reportWithFlag(event, -1);
            break;
         case 3:
            delegate.report(event, 1);
            reportWithFlag(event, 3);
            break;
         default:
            delegate.report(event, -1);
      }

   }

   private static void reportWithFlag(LogEvent event, int stagingFlag) {
      sendCached();
      // If the initializer is still not ready after sendCached, the event is dropped on this path
      // without being queued.
      if (MediationInitializer.isInitialized()) {
         event.setStoreType((byte)0);
         if (event.isRealTime()) {
            event.setPriority((byte)1);
         }

         MediationInitializer.submitEvent(new LogEventRequest(event, stagingFlag));
      }

   }

   public static void flush() {
      if (null == delegate) {
         ensureDelegate();
      }

      delegate.flushPending();
   }

   public static void ensureDelegate() {
      if (null == delegate) {
         synchronized(EventManager.class) {
            if (null == delegate) {
               delegate = new EventReporter();
            }
         }
      }

   }
}
