// Stand-in for the maker's QR scanner (a fork of zxing-android-embedded; the camera is a host device): string helper.
package com.didi.dqr.common;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
