/*
 * Shifts WGS-84 coordinates to GCJ-02 with a fixed polynomial-and-sine series, applied only inside
 * a rectangular longitude/latitude box, and computes haversine distances. transform is the only
 * entry for the shift: transformLat and transformLon give raw offsets in metres, which transform
 * turns into degrees using the local radii of curvature. All methods are static and keep no state.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.location.Location;

/**
 * WGS-84 to GCJ-02 shift (applied only inside the mainland box) and great-circle distance.
 */
public class EvilTransform {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double EARTH_RADIUS = 6378137.0;

    public static boolean isOutOfMainLand(Location location) {
        return location == null || isOutOfMainLand(location.getLongitude(), location.getLatitude());
    }

    /**
     * A plain rectangle, so every point inside it is treated as mainland whatever the borders.
     */
    public static boolean isOutOfMainLand(double lon, double lat) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * {lng, lat} in GCJ-02; unchanged outside the mainland box.
     */
    public static double[] transform(double wgLon, double wgLat) {
        // Points outside still get a new two-element array, so callers can always read index 0 as
        // longitude and 1 as latitude.
        if (isOutOfMainLand(wgLon, wgLat)) {
            return new double[]{wgLon, wgLat};
        }
        // Offsets are taken relative to lng 105, lat 35; for example (116.4, 39.9) passes x =
        // 11.4, y = 4.9.
        double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
        double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
        double radLat = wgLat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Metres to degrees: the latitude offset is divided by the meridian radius
        // A(1-EE)/magic^1.5 and the longitude offset by the parallel's radius
        // A/sqrt(magic)·cos(lat), each scaled by 180/π.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{wgLon + dLon, wgLat + dLat};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Haversine distance in metres.
     */
    public static double calcdistance(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // min(1, ...) keeps rounding from pushing sqrt(h) above 1, where asin would return NaN for
        // nearly opposite points; two points 0.001° of latitude apart give about 111 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
