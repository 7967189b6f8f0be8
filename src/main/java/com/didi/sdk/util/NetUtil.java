/*
 * Tells whether the active network is connected; a missing ConnectivityManager or no active
 * network counts as unavailable.
 */
package com.didi.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network availability.
 */
public final class NetUtil {

    private NetUtil() {
    }

    public static boolean isAvailable(Context context) {
        // The context must not be null here.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
