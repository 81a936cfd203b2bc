/*
 * Singleton that ignores messages and returns ae_3 from ahk.qt().
 */
package com.bytedance.sdk.openadsdk.mediation.dy.qt.bp;

public enum uu implements com.bytedance.bp.ae.ag {

    INSTANCE;

    @Override
    public void bp(String message) {}

    @Override
    public long bp() {
        return ahk.qt().ae_3;
    }
}
