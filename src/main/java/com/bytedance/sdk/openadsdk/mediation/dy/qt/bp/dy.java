/*
 * Sets up one process-wide log client for "mediation" events and forwards events to it.
 * bp(Context) builds the config: an enable check against the captured context, the qt event class
 * bound to an ae instance, settings copied from ahk.qt(), an executor, and a cipher pair choosing
 * a key from bp by mode. bp(qt) drops events until that setup has stored the client, and bp()
 * reports whether it has.
 */
package com.bytedance.sdk.openadsdk.mediation.dy.qt.bp;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.rc.mn;

import java.util.concurrent.ExecutorService;

public class dy {
    private static volatile com.bytedance.bp.ag logClient;

    /**
     * Returns without effect on a null context or once a client exists, so repeated calls keep the
     * first client.
     */
    public static void bp(Context context) {
        if (context == null) {
            return;
        }
        if (logClient != null) {
            return;
        }
        com.bytedance.bp.ae.ahk config = new com.bytedance.bp.ae.ahk("mediation") {
            @Override
            public boolean bp() {
                // Evaluated each time the library invokes this override, so the answer can change
                // after setup.
                return mn.bp(context);
            }
        };
        config.bp(qt.class, new ae());
        ahk logConfig = ahk.qt();
        config.bp(logConfig.qt_3);
        config.ae(logConfig.ag);
        config.bp(logConfig.uu_3);
        config.qt(logConfig.uq);
        config.bp(new com.bytedance.bp.ae.uu() {
            @Override
            public ExecutorService bp() {
                return com.bytedance.sdk.openadsdk.mediation.kyt.sh.qt.ag();
            }
        });
        // Mode 1 uses the 32-byte key, mode 0 the 16-byte key
        config.bp(new com.bytedance.bp.ae.bp() {
            @Override
            public byte[] bp(byte[] data, int mode) {
                if (mode == 1) {
                    return com.bytedance.sdk.component.uu.qt.qt(data,
                            com.bytedance.sdk.openadsdk.mediation.dy.qt.bp.bp.qt());
                }
                // Any mode other than 1, not just 0, falls through to the 16-byte key here.
                return com.bytedance.sdk.component.uu.qt.qt(data,
                        com.bytedance.sdk.openadsdk.mediation.dy.qt.bp.bp.bp());
            }

            @Override
            public byte[] qt(byte[] data, int mode) {
                if (mode == 0) {
                    return com.bytedance.sdk.component.uu.qt.bp(data,
                            com.bytedance.sdk.openadsdk.mediation.dy.qt.bp.bp.bp());
                } else if (mode == 1) {
                    return com.bytedance.sdk.component.uu.qt.bp(data,
                            com.bytedance.sdk.openadsdk.mediation.dy.qt.bp.bp.qt());
                }
                // The reverse direction transforms only modes 0 and 1; any other mode returns the
                // input array unchanged.
                return data;
            }
        });
        // The client is stored before the global switch below is turned on.
        logClient = com.bytedance.bp.ae.bp(context, config);
        com.bytedance.bp.ae.bp(true);
    }

    public static void bp(qt event) {
        // Reads the volatile field once into a local, so the null check and the call use the same
        // client.
        com.bytedance.bp.ag client = logClient;
        if (client == null) {
            return;
        }
        if (event == null) {
            return;
        }
        client.bp(event);
    }

    public static boolean bp() {
        return logClient != null;
    }
}
