package com.bytedance.sdk.openadsdk.mediation.stats.event;

/**
 * An event of the mediation log, handed to a ReportSender.
 */
public class LogEvent {
}
