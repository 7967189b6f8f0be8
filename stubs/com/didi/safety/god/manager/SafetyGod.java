// Stand-in for the maker's ID/card capture SDK (SafetyGod): init keeps the Application, the host's functions
// open urls and customer service; the position it adds to its traces is the last known system location.
package com.didi.safety.god.manager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.didi.safety.god.IClientAppFunction;

public final class SafetyGod {

    private static Application sApp;
    private static IClientAppFunction sFunction;

    private SafetyGod() {
    }

    public static void init(Application application) {
        sApp = application;
    }

    public static Application getApplication() {
        return sApp;
    }

    public static void setClientAppFunction(IClientAppFunction function) {
        sFunction = function;
    }

    public static boolean hasClientAppInfoSet() {
        return sApp != null && sFunction != null;
    }

    public static void openUrl(String url) {
        if (sFunction != null) {
            sFunction.openUrl(url);
        }
    }

    public static void openCustomerService() {
        if (sFunction != null) {
            sFunction.openCustomerService();
        }
    }

    @SuppressLint("MissingPermission")
    private static Location lastLocation() {
        try {
            LocationManager lm = (LocationManager) sApp.getSystemService(Context.LOCATION_SERVICE);
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static double getLat() {
        Location l = lastLocation();
        return l == null ? 0 : l.getLatitude();
    }

    public static double getLng() {
        Location l = lastLocation();
        return l == null ? 0 : l.getLongitude();
    }

    public static String getA3() {
        return "";
    }
}
