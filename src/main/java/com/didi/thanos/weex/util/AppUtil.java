package com.didi.thanos.weex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The host app's package facts.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * The app's own PackageInfo; null if the package manager cannot tell.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
