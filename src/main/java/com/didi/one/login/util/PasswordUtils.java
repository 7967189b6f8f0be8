/*
 * Holds the login flow's temporary password, RSA key and encrypted password in static fields
 * shared across the process. It also checks that a password's length lies within range, treating
 * null or empty input as invalid.
 */
package com.didi.one.login.util;

import android.text.TextUtils;

public class PasswordUtils {
    private static String password;
    private static String rsaKey;
    private static String encryptPassword;

    public static boolean isValid(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Both bounds are inclusive, so lengths 6 and 16 pass while 5 and 17 fail.
        return str.length() >= 6 && str.length() <= 16;
    }

    public static void setTempPassword(String pwd) {
        password = pwd;
    }

    public static String getTempPassword() {
        return password;
    }

    public static String getRsaKey() {
        return rsaKey;
    }

    public static void setRsaKey(String sRsaKey) {
        rsaKey = sRsaKey;
    }

    public static String getEncryptPassword() {
        return encryptPassword;
    }

    public static void setEncryptPassword(String sEncryptPassword) {
        encryptPassword = sEncryptPassword;
    }
}
