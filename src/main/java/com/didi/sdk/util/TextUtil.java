package com.didi.sdk.util;

public final class TextUtil {

    private TextUtil() {
    }

    /**
     * Null, empty, or only white space (a "null" literal counts too, as servers send it).
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }
}
