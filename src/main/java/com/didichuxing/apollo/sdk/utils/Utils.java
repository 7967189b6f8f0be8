/*
 * Gathers device and app facts for the SDK: OS type and version, a device id, the app's version
 * name and code, and an MD5 hex digest. Three getters keep their first successful result in a
 * static field and return it afterwards, while failed lookups are not stored and are retried on
 * the next call. generateKey joins the device id with several Build fields and hashes the result,
 * so the key stays the same only while those inputs do.
 */
package com.didichuxing.apollo.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.didichuxing.apollo.sdk.log.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * sdk工具类
 */
public class Utils {

    /**
     * 操作系统类型
     */
    public static String getOsType() {
        return "android";
    }

    /**
     * 操作系统版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "unknown" : Build.VERSION.RELEASE;
    }

    /**
     * Cached device id; it stays null until getDeviceId returns a non-null value, so a failed or
     * null lookup is tried again on the next call.
     */
    private static String imei;

    /**
     * 本机的唯一标识
     */
    public static String getIMEI(Context applicationContext) {
        if (applicationContext == null) {
            return "";
        }
        if (imei != null) {
            return imei;
        } else {
            TelephonyManager tManager = (TelephonyManager) applicationContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager != null) {
                try {
                    // getDeviceId can throw, for example a SecurityException when the phone-state
                    // permission is missing; the catch only logs, and the method then returns
                    // imei, which is still null after a first failure.
                    imei = tManager.getDeviceId();
                } catch (Throwable e) {
                    LogUtils.e("getIMEI: " + e.getMessage());
                }
            }
            return imei;
        }
    }

    private static String versionName;

    /**
     * 版本名字
     */
    public static String getVersionName(Context applicationContext) {
        if (applicationContext == null) {
            return "";
        }
        // A failed lookup below returns "" without storing it, so only a successful name is
        // remembered.
        if (versionName != null) {
            return versionName;
        } else {
            String packageName = applicationContext.getPackageName();
            try {
                versionName = applicationContext.getPackageManager().getPackageInfo(
                        packageName, 16384).versionName;
                return versionName;
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * 获取一个字符串的MD5的值。
     */
    public static String md5(String string) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset; a null argument throws
            // NullPointerException, which this method does not catch.
            mDigest.update(string.getBytes());
            byte[] result = mDigest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < result.length; i++) {
                // & 0xFF maps the signed byte to 0..255, so -1 prints as "ff" rather than
                // "ffffffff"; bytes below 16 keep their leading zero.
                sb.append(String.format("%02x", result[i] & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 生成用户唯一标识
     */
    public static String generateKey(Context applicationContext) {
        StringBuilder builder = new StringBuilder();
        // A null device id is appended as the text "null", while a null Build field adds nothing,
        // so the key changes if a later id lookup succeeds.
        builder.append(getIMEI(applicationContext));
        builder.append(Build.FINGERPRINT == null ? "" : Build.FINGERPRINT);
        builder.append(Build.DISPLAY == null ? "" : Build.DISPLAY);
        builder.append(Build.HARDWARE == null ? "" : Build.HARDWARE);
        builder.append(Build.BOARD == null ? "" : Build.BOARD);
        String uKey = md5(builder.toString());
        LogUtils.d("uKey: " + uKey);
        return uKey;
    }

    private static Integer versionCode;

    /**
     * 主版本号
     */
    public static int getVersionCode(Context applicationContext) {
        if (applicationContext == null) {
            return 1;
        }
        // A null context or a failed lookup yields 1, and unlike a success that value is not
        // stored.
        if (versionCode != null) {
            return versionCode;
        } else {
            String packageName = applicationContext.getPackageName();
            try {
                versionCode = applicationContext.getPackageManager().getPackageInfo(
                        packageName, 16384).versionCode;
                return versionCode;
            } catch (Exception e) {
                return 1;
            }
        }
    }
}
