/*
 * Log request carrying a JSONObject body, built either from a logging event or from a URL and a
 * ready body. For events, the body is produced on demand through a callback. That callback copies
 * the event and stamps event_extra with a sequence index, the time since construction and an
 * optional staging flag. ag() serialises whichever body is present as UTF-8 JSON text.
 */
package com.bytedance.sdk.openadsdk.mediation.dy.qt.bp;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.bp.bp_2;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class qt extends bp_2<JSONObject> {
    /**
     * Shared by every instance, so events are numbered 0, 1, 2… in construction order.
     */
    private static final AtomicInteger eventCounter = new AtomicInteger(0);
    private final byte compressType;

    public qt(final com.bytedance.sdk.openadsdk.mediation.uu.bp.ag logEvent, final int stagingFlag) {
        super(logEvent.ahk(), new bp_2.bp() {
            // Index and start time are fixed when the request is constructed, not when the body is
            // built. For example, construction at 1000 ms elapsed and building at 1250 ms record a
            // duration of 250.
            final int index = qt.eventCounter.getAndAdd(1);
            final long startTime = SystemClock.elapsedRealtime();

            @Override
            public Object bp() {
                return buildEvent();
            }

            public JSONObject buildEvent() {
                JSONObject event = logEvent.ae();
                if (event == null) {
                    return null;
                }
                JSONObject normalized = qt.copyEvent(event);
                // Extras go onto the copy, so the source event's params stay untouched unless the
                // copy fell back to the source itself.
                qt.addExtraFields(normalized, index, SystemClock.elapsedRealtime() - startTime, stagingFlag);
                return normalized;
            }
        });
        byte type = logEvent.kyt();
        this.compressType = type;
        // Any type other than 1 is passed on as 0.
        bp(type != 1 ? 0 : 1);
    }

    public qt(String url, JSONObject body, int compressType) {
        super(url, body);
        bp(compressType);
        // The narrowing cast keeps only the low 8 bits, e.g. 300 is stored as 44.
        this.compressType = (byte) compressType;
    }

    @Override
    public byte[] ag() {
        JSONObject event = ae();
        if (event != null) {
            return event.toString().getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    @Override
    public int uq() {
        return qt() == 1 ? 2 : 1;
    }

    /**
     * Does nothing when params is absent. event_extra is held as a JSON string inside params, so
     * it is parsed, extended and written back as a string. Any exception is reported with code 106
     * and swallowed, leaving the body without the rewritten extra.
     */
    private static void addExtraFields(JSONObject event, int index, long duration, int stagingFlag) {
        try {
            JSONObject params = event.optJSONObject("params");
            if (params == null) {
                return;
            }
            String extraJson = params.optString("event_extra");
            JSONObject extra;
            // A missing or empty event_extra starts a fresh object, while a non-JSON string throws
            // into the catch.
            if (TextUtils.isEmpty(extraJson)) {
                extra = new JSONObject();
            } else {
                extra = PangleNetworkBridge.jsonObjectInit(extraJson);
            }
            extra.putOpt("_nl", 1);
            extra.putOpt("_ei", index);
            extra.putOpt("_reqc", 0);
            extra.putOpt("", duration);
            extra.putOpt("is_new_log", 1);
            // The staging flag is written only when positive, both into the extra object and
            // directly into params.
            if (stagingFlag > 0) {
                extra.putOpt("_ad_staging_flag", stagingFlag);
                params.putOpt("_ad_staging_flag", stagingFlag);
            }
            params.putOpt("event_extra", extra.toString());
        } catch (Throwable tr) {
            com.bytedance.sdk.openadsdk.pch.ae.bp(tr, "", "", "", 106, "");
        }
    }

    // Copies the event with a fresh copy of its params; falls back to the source on failure
    private static JSONObject copyEvent(JSONObject source) {
        // Only the event, params, nt and datetime keys carry over; putOpt skips null values, so
        // absent keys stay absent.
        JSONObject normalized = new JSONObject();
        try {
            JSONObject params = source.optJSONObject("params");
            normalized.putOpt("event", source.opt("event"));
            // A params value that is not a JSONObject is carried over as it stands.
            normalized.putOpt("params", params == null ? source.opt("params") : PangleNetworkBridge.jsonObjectInit(params.toString()));
            normalized.putOpt("nt", source.opt("nt"));
            normalized.putOpt("datetime", source.opt("datetime"));
            return normalized;
        } catch (Throwable tr) {
            com.bytedance.sdk.openadsdk.pch.ae.bp(tr, "", "", "", 74, "");
            return source;
        }
    }
}
