/*
 * Installs a native location hook, reports device checks, and keeps the last location judged
 * genuine. init runs Hooker.nativeHook, keeps the singleton only when it returns non-zero, and
 * always calls detectAndReport. That method, when the singleton exists, asks the LocationManager
 * for one network fix and one GPS fix, then sends StaticChecker results as an analytics event.
 * Each fix is passed to setLoc and reported with the hook's latest location.
 */
package com.didi.security.gps;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.didi.security.gps.chook.Hooker;
import com.didiglobal.booster.instrument.ShadowThread;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.Map;

public class GpsDataChecker {
    private static String TAG = "GDC";
    private static GpsDataChecker _instance;

    /**
     * Set by setLoc when StaticChecker.isF flags a fix; nothing in this class clears it, so one
     * flagged fix marks the rest of the process.
     */
    public static boolean isFakeLocationReceived = false;

    /**
     * Last fix that passed setLoc; stays null until one does.
     */
    private ReliableLocation loc = null;

    private GpsDataChecker() {

    }

    private boolean _init() {
        return new Hooker().nativeHook() != 0;
    }

    static public void init(LocationManager locManager) {

        _instance = new GpsDataChecker();
        // A zero from nativeHook drops the instance, so getInstance returns null and callers skip
        // hook-based checks.
        if (!_instance._init()) {
            _instance = null;
            Log.e(TAG, "failed!");
        } else {
            Log.d(TAG, "loaded!");
        }

        // Runs even when the hook failed, so the report still goes out with GDCLoaded set to "f".
        GpsDataChecker.detectAndReport(locManager);
    }

    static public GpsDataChecker getInstance() {
        return _instance;
    }

    public ReliableLocation getLocation() {
        byte[] loc;
        // With no bytes from the hook, the cached fix is returned, which may be null.
        if ((loc = Hooker.getB()) == null) {
            return this.loc;
        }

        // rebuild the Location from its marshalled parcel bytes
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(loc, 0, loc.length);
        // The read position must go back to 0 after unmarshall or createFromParcel would read from
        // the end.
        parcel.setDataPosition(0);
        Location location = Location.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        setLoc(location);

        return this.loc;
    }

    public void setLoc(Location l) {

        if (l == null) return;

        // A flagged fix only sets the flag; the previous reliable location is kept rather than
        // replaced.
        if (StaticChecker.isF(l)) {
            isFakeLocationReceived = true;
            return;
        }

        this.loc = new ReliableLocation(l);
    }

    static public void detectAndReport(final LocationManager locManager) {

        if (_instance != null) {
            _instance.setupReporterListener(locManager);
        }

        final  Map<String, Object> params = StaticChecker.log();
        params.put("GDCLoaded", (_instance != null) ? "t" : "f");

        report("static_checker", params);
    }

    static private void report(String s, Map<String, Object> kv) {

        // the reporting thread sends the event and its values to Omega
        ShadowThread.setThreadName(new Thread("\u200bcom.didi.security.gps.GpsDataChecker$1") {
            @Override
            public void run() {
                OmegaSDK.trackEvent(s, kv);
            }
        }, "\u200bcom.didi.security.gps.GpsDataChecker").start();

    }

    private void setupReporterListener(final LocationManager locManager) {

        if (locManager == null) {
            return;
        }

        // Define a listener that responds to location updates
        LocationListener locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {

                // the fix the hook saw: a fake one is flagged
                setLoc(location);
                Map<String, Object> params = new HashMap<>();
                params.put("checkP", StaticChecker.nativeTestProvider(locManager) ? "t" : "f");
                params.put("locS", location.toString());

                report("report_listener", GpsDataChecker.onLocationChanged(location, params));
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
        };

        // Register the listener with the Location Manager to receive a single location update
        try {
            locManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            locManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static public Map<String, Object> onLocationChanged(Location location, Map<String, Object> params) {

        // location must not be null, but params may be; values are sent as "t"/"f" strings.
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("provider", location.getProvider());
        params.put("getLat", location.getLatitude());
        params.put("getLng", location.getLongitude());

        params.put("nativeCAST", StaticChecker.nativeCAST() ? "t" : "f");
        params.put("isF", isFakeLocationReceived ? "t" : "f");

        ReliableLocation rloc = null;
        // getLocation may pull fresh bytes from the hook, so the r* keys can differ from the fix
        // passed in.
        if (getInstance() != null) {
            rloc = getInstance().getLocation();
        }

        if (rloc != null) {
            params.put("rProvider", rloc.provider);
            params.put("rLat", rloc.lat);
            params.put("rLng", rloc.lng);
        }

        return params;
    }


}
