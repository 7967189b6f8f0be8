/*
 * Static helpers shared across the SDK. They check location permission and the system location and
 * mock settings, judge whether a fix is usable, and give a boot-based clock. Checks that ask the
 * system return false, or -1 for the location mode, when the query throws, so callers never see
 * those exceptions.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;

/**
 * Device and fix checks used across the SDK.
 */
public class Utils {
    private static volatile boolean sIsGpsMocked;

    /**
     * Milliseconds since boot, sleep included.
     */
    public static long getTimeBoot() {
        // Goes only forward and is unaffected by wall-clock changes, which is why delivery spacing
        // uses it.
        return SystemClock.elapsedRealtime();
    }

    /**
     * True when the network provider is Google's (Play services installed).
     */
    public static boolean isGoogleNlp(Context context) {
        try {
            // Only checks that the package is installed. A missing package throws, and that
            // exception leads to false.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLocationPermissionGranted(Context context) {
        // Either fine or coarse permission counts as granted.
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Under ONLY_WHEN_GRANTED the SDK does not locate until the permission is granted.
     */
    public static boolean isPermissionStrategyAllowed(Context context) {
        // Any strategy other than ONLY_WHEN_GRANTED allows locating without the permission.
        return Config.getLocatePermissonStrategy() != Config.LocatePermissonStrategy.ONLY_WHEN_GRANTED
                || isLocationPermissionGranted(context);
    }

    public static boolean airPlaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isMockLocation(Location location) {
        return location != null && location.isFromMockProvider();
    }

    /**
     * A usable fix: coordinates in range and not the (0, 0) placeholder.
     */
    public static boolean locCorrect(Location location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // Example: (91, 10) fails the latitude range, (0, 0) is rejected as the placeholder, and
        // NaN fails the range test because every comparison with NaN is false.
        return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && !(lat == 0 && lng == 0)
                && !Double.isNaN(lat) && !Double.isNaN(lng);
    }

    public static boolean hasGpsProvider(LocationManager locationManager) {
        try {
            return locationManager != null && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setIsGpsMocked(boolean mocked) {
        sIsGpsMocked = mocked;
    }

    /**
     * The developer "allow mock locations" setting.
     */
    public static boolean isMockSettingsON(Context context) {
        try {
            return "1".equals(Settings.Secure.getString(context.getContentResolver(), "mock_location"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 2 fine, 1 coarse only, 0 none.
     */
    public static int getLocationPermissionLevel(Context context) {
        // Fine permission is checked first, so having both gives 2; coarse alone gives 1.
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED) {
            return 2;
        }
        return isLocationPermissionGranted(context) ? 1 : 0;
    }

    /**
     * The system location mode (0 off ... 3 high accuracy), -1 if unreadable.
     */
    public static int getLocationSwitchLevel(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getChipInfo() {
        return Build.HARDWARE;
    }
}
