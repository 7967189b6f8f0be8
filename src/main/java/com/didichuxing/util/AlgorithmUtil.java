package com.didichuxing.util;

/**
 * Byte helpers for the id generator.
 */
public final class AlgorithmUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private AlgorithmUtil() {
    }

    /**
     * Two lower-case hex digits per byte, in order.
     */
    public static String toHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
