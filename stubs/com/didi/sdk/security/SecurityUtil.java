// Stand-in for the maker's device security SDK: device ids kept in SharedPreferences (a random UUID made
// once per install, ANDROID_ID) and a signature of the suuid.
package com.didi.sdk.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

public final class SecurityUtil {

    private static Context sContext;

    private SecurityUtil() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static String stored(String key) {
        if (sContext == null) {
            return "";
        }
        SharedPreferences sp = sContext.getSharedPreferences("security_ids", Context.MODE_PRIVATE);
        String value = sp.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, value).apply();
        }
        return value;
    }

    public static String getUUID() {
        return stored("uuid");
    }

    public static String getSUUID() {
        return stored("suuid");
    }

    public static String getDeviceId() {
        return stored("device_id");
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        if (sContext == null) {
            return "";
        }
        String id = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** md5 of the suuid and package name. */
    public static String getSUSIGN() {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((getSUUID() + (sContext == null ? "" : sContext.getPackageName())).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
