package com.didi.sdk.util;

import com.didi.sdk.security.SecurityUtil;

/**
 * The device's suuid, as the security SDK gives it.
 */
public final class SUUIDHelper {

    private SUUIDHelper() {
    }

    public static String getDiDiSUUID() {
        return SecurityUtil.getSUUID();
    }
}
