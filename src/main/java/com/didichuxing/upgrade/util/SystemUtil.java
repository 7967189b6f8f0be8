/*
 * Reads app, network and device facts for upgrade requests from Android services. init stores a
 * process-wide context that getVersionCode, getNetworkType and getScreenWidth depend on; before
 * init they return 0, "NONE" and 0. The other methods take their context or url on each call and
 * turn failures into empty values.
 */
package com.didichuxing.upgrade.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.URL;

/**
 * App version, network and screen facts the upgrade SDK reports.
 */
public final class SystemUtil {

    private static Context sContext;

    private SystemUtil() {
    }

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * Any lookup failure, such as an unknown package name, gives null, which callers turn into 0
     * or an empty string.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = sContext == null ? null : packageInfo(sContext);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** "WIFI", "MOBILE" or "NONE". */
    public static String getNetworkType() {
        if (sContext == null) {
            return "NONE";
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than Wi-Fi, ethernet included, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** Address the download host resolves to; "" when it does not resolve. */
    public static String getDownloadIp(String url) {
        try {
            // The name lookup blocks until resolution finishes, and a malformed url also lands in
            // the catch and gives "".
            return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenWidth() {
        return sContext == null ? 0 : sContext.getResources().getDisplayMetrics().widthPixels;
    }
}
