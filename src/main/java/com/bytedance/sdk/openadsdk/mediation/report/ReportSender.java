/*
 * Contract for a log sender: setup with batch limits, per-event reporting, and flushing pending
 * events.
 */
package com.bytedance.sdk.openadsdk.mediation.report;

import com.bytedance.sdk.openadsdk.mediation.stats.event.LogEvent;

public interface ReportSender {
   void init(int sendSize, int sendMaxCount);

   void report(LogEvent event, int pagmDebugFlag);

   void flushPending();
}
