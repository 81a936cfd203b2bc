package com.bytedance.sdk.openadsdk.mediation.dy.qt.bp;

public final class bp {
    // Key material, stored masked; each byte is recovered by XORing with 0x14
    private static final byte[] bp = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] qt = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static byte[] ae = null;
    private static byte[] ag = null;

    public static byte[] bp() {
        if (ae == null) {
            byte[] decoded = new byte[bp.length];
            for (int i = 0; i < bp.length; i++) {
                decoded[i] = (byte) (bp[i] ^ 0x14);
            }
            ae = decoded;
        }
        return ae;
    }

    public static byte[] qt() {
        if (ag == null) {
            byte[] decoded = new byte[qt.length];
            for (int i = 0; i < qt.length; i++) {
                decoded[i] = (byte) (qt[i] ^ 0x14);
            }
            ag = decoded;
        }
        return ag;
    }
}
