/*
 * Caches send_log_type in a volatile static where -1 means not yet read. bp() loads it on first
 * use, ae() resets it to force a re-read, and qt() reports whether the type is anything other than
 * 1.
 */
package com.bytedance.sdk.openadsdk.mediation.dy.qt.bp;

import android.text.TextUtils;

import com.safedk.android.internal.partials.PangleNetworkBridge;

public class uq {
    private static volatile int sendLogType = -1;

    public static void ae() {
        sendLogType = -1;
    }

    private static int readSendLogType() {
        // A positive value from this source wins. Otherwise one of two JSON stores is chosen, and
        // a missing key, an empty string or a failure yields 1.
        int type = com.bytedance.sdk.openadsdk.mediation.kyt.uu.uu.bp().ae().mjc();
        if (type > 0) {
            return type;
        }
        try {
            String json = (com.bytedance.sdk.openadsdk.mediation.kyt.uu.uu.bp().qt()
                    ? com.bytedance.sdk.openadsdk.mediation.ag.ahk.qt.sh()
                    : com.bytedance.sdk.openadsdk.mediation.ag.ahk.qt.qt()).qt("");
            if (!TextUtils.isEmpty(json)) {
                return PangleNetworkBridge.jsonObjectInit(json).optInt("send_log_type", 1);
            }
        } catch (Throwable e) {
            com.bytedance.sdk.openadsdk.pch.ae.bp(e, "", "", "", 61, "");
        }
        return 1;
    }

    public static int bp() {
        // A stored value of -1 never sticks, so such a setting is re-read on every call.
        if (sendLogType == -1) {
            sendLogType = readSendLogType();
        }
        return sendLogType;
    }

    public static boolean qt() {
        return bp() != 1;
    }
}
