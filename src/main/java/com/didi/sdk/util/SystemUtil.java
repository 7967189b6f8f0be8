/*
 * Static access to device and package facts. The no-argument getters read the context stored by
 * init, so before init they return an empty string, 0 or UNKNOWN; the overloads that take a
 * context work without init.
 */
package com.didi.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device and app facts read once the app calls init.
 */
public final class SystemUtil {

    private static Context sContext;

    private SystemUtil() {
    }

    public static void init(Context context) {
        // Keeps the application context where one exists, so storing the static field does not
        // hold on to an Activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * A stable id for this install: the Android id, as the IMEI can't be read on current Android.
     */
    public static String getIMEI() {
        return getIMEI(sContext);
    }

    public static String getIMEI(Context context) {
        if (context == null) {
            return "";
        }
        // ANDROID_ID stands in for a device id; on Android 8 and later it differs per app signing
        // key and per user.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Returns exactly the same value as getIMEI(context).
     */
    public static String getUtDid(Context context) {
        return getIMEI(context);
    }

    /**
     * Always an empty string, as is getCPUSerialno below.
     */
    public static String getMacSerialno() {
        return "";
    }

    public static String getCPUSerialno() {
        return "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Any failure, including NameNotFoundException, becomes null, which the callers turn
            // into an empty name or 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        return getVersionName(sContext);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = sContext == null ? null : packageInfo(sContext);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The channel the app was published through; the default one where none is set.
     */
    public static String getChannelId() {
        return "10000";
    }

    /**
     * Four outcomes: UNKNOWN before init, NONE with no connected network, WIFI for Wi-Fi,
     * otherwise the platform's type name, such as MOBILE.
     */
    public static String getNetworkType() {
        if (sContext == null) {
            return "UNKNOWN";
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
    }

    public static String getServiceProvider(Context context) {
        // The context must be non-null; the name is an empty string when there is no telephony
        // service.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
