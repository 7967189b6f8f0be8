/*
 * init must run first; before it, getUUID returns an empty string without caching it, and
 * getAndroidID returns an empty string.
 */
package com.didi.one.login.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device ids sent with the sign-in requests: a UUID made once and kept, and the Android id.
 */
public class SecurityUtil {
    private static Context sContext;
    private static String sUUID;

    public static void init(Context context) {
        // Keeps the application context when there is one, so the static field does not hold on to
        // an Activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so only one UUID is made; it is stored under "suuid" and read back on later
     * launches, as 32 upper-case hex digits without dashes.
     */
    public static synchronized String getUUID() {
        if (sUUID == null) {
            if (sContext == null) {
                return "";
            }
            SharedPreferences sp = sContext.getSharedPreferences("one_login_security", Context.MODE_PRIVATE);
            sUUID = sp.getString("suuid", null);
            if (sUUID == null) {
                sUUID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                sp.edit().putString("suuid", sUUID).apply();
            }
        }
        return sUUID;
    }

    public static String getAndroidID() {
        String id = sContext == null ? null : Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
