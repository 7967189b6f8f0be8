package com.didi.security.gps;

import android.location.Location;

/**
 * The parts of a fix that passed the fake-location check.
 */
public class ReliableLocation {
    public final String provider;
    public final double lat;
    public final double lng;

    public ReliableLocation(Location location) {
        this.provider = location.getProvider();
        this.lat = location.getLatitude();
        this.lng = location.getLongitude();
    }
}
