/*
 * Supplies two cipher keys, one from a 16-byte table and one from a 32-byte table. Each key is
 * unmasked on its first request by XORing every byte with 0x14, and the result is cached in a
 * static field for later calls.
 */
package com.bytedance.sdk.openadsdk.mediation.dy.qt.bp;

public final class bp {
    // Key material, stored masked; each byte is recovered by XORing with 0x14
    private static final byte[] maskedKey16 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] maskedKey32 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static byte[] key16 = null;
    private static byte[] key32 = null;

    /**
     * Returns the cached array itself rather than a copy, so a caller that writes into it changes
     * what every later call sees.
     */
    public static byte[] bp() {
        if (key16 == null) {
            byte[] decoded = new byte[maskedKey16.length];
            for (int i = 0; i < maskedKey16.length; i++) {
                decoded[i] = (byte) (maskedKey16[i] ^ 0x14);
            }
            key16 = decoded;
        }
        return key16;
    }

    public static byte[] qt() {
        if (key32 == null) {
            byte[] decoded = new byte[maskedKey32.length];
            for (int i = 0; i < maskedKey32.length; i++) {
                decoded[i] = (byte) (maskedKey32[i] ^ 0x14);
            }
            key32 = decoded;
        }
        return key32;
    }
}
