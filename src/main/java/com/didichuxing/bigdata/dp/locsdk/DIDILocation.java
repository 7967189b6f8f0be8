/*
 * Holds one fix as the SDK hands it out: coordinates in degrees, the fix's own timestamp and the
 * local wall-clock time the object was made. Fixes come from a system Location (optionally shifted
 * to GCJ-02 through EvilTransform), from a wrapper that also supplies the local time, or by
 * copying; toWgs84 takes the shift off approximately. The business helper ages and filters fixes
 * by localTime, not by time.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.location.Location;

import com.didichuxing.bigdata.dp.locsdk.trace.data.ETraceSource;

/**
 * One fix as the SDK hands it out. Coordinate type 0 is WGS-84, 1 is GCJ-02.
 */
public class DIDILocation {

    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;

    /**
     * Provider names set by loadFromSystemLoc; the business helper compares against PROVIDER_GPS
     * to tell GPS fixes apart.
     */
    public static final String PROVIDER_GPS = "gps";
    public static final String PROVIDER_FLP = "google_flp";
    public static final String PROVIDER_NLP = "nlp_network";
    public static final String SOURCE_FLP_INERTIAL = "flp_inertial";

    private double longitude;
    private double latitude;
    private float accuracy;
    private float bearing;
    private float speed;
    private long time;
    /**
     * Wall-clock time of building, or the wrapper's local time, as opposed to time, which the fix
     * itself carries.
     */
    private long localTime;
    private String provider;
    private String source;
    private int coordinateType;

    /**
     * Leaves every field zero or null, so coordinateType starts as WGS-84.
     */
    public DIDILocation() {
    }

    /**
     * source starts equal to provider; bearing, speed and coordinateType stay zero, so the fix
     * counts as WGS-84.
     */
    public DIDILocation(String provider, double longitude, double latitude, float accuracy, long time) {
        this.provider = provider;
        this.source = provider;
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
        this.time = time;
        this.localTime = System.currentTimeMillis();
    }

    /**
     * A copy, or null for null.
     */
    public static DIDILocation cloneFrom(DIDILocation other) {
        if (other == null) {
            return null;
        }
        // Copies every field, so later setTime, setProvider or setCoordinateType on the copy leave
        // the original unchanged.
        DIDILocation loc = new DIDILocation();
        loc.longitude = other.longitude;
        loc.latitude = other.latitude;
        loc.accuracy = other.accuracy;
        loc.bearing = other.bearing;
        loc.speed = other.speed;
        loc.time = other.time;
        loc.localTime = other.localTime;
        loc.provider = other.provider;
        loc.source = other.source;
        loc.coordinateType = other.coordinateType;
        return loc;
    }

    public static DIDILocation loadFromSystemLoc(OSLocationWrapper wrapper, ETraceSource source, int coordinateType) {
        if (wrapper == null || wrapper.getLocation() == null) {
            return null;
        }
        // The inner overload gets a non-null location here, so loc is never null; its localTime is
        // then replaced by the wrapper's.
        DIDILocation loc = loadFromSystemLoc(wrapper.getLocation(), source, coordinateType);
        loc.localTime = wrapper.getLocalTime();
        return loc;
    }

    /**
     * Builds a fix from a system (WGS-84) location; coordinate type 1 shifts it to GCJ-02. Null
     * gives null.
     */
    public static DIDILocation loadFromSystemLoc(Location location, ETraceSource source, int coordinateType) {
        if (location == null) {
            return null;
        }
        DIDILocation loc = new DIDILocation();
        double lng = location.getLongitude();
        double lat = location.getLatitude();
        // Any other coordinate type keeps the raw WGS-84 coordinates yet is stored as given in
        // coordinateType.
        if (coordinateType == COORDINATE_TYPE_GCJ02) {
            double[] gcj = EvilTransform.transform(lng, lat);
            lng = gcj[0];
            lat = gcj[1];
        }
        loc.longitude = lng;
        loc.latitude = lat;
        loc.accuracy = location.getAccuracy();
        loc.bearing = location.getBearing();
        loc.speed = location.getSpeed();
        loc.time = location.getTime();
        loc.localTime = System.currentTimeMillis();
        loc.coordinateType = coordinateType;
        // source is the trace source's enum name, falling back to the system provider string when
        // no source is given.
        loc.source = source == null ? location.getProvider() : source.name();
        // Known sources map to the SDK's provider names, e.g. ETraceSource.nlp gives
        // "nlp_network"; any other source keeps the system provider string.
        if (source == ETraceSource.gps) {
            loc.provider = PROVIDER_GPS;
        } else if (source == ETraceSource.googleflp) {
            loc.provider = PROVIDER_FLP;
        } else if (source == ETraceSource.nlp) {
            loc.provider = PROVIDER_NLP;
        } else {
            loc.provider = location.getProvider();
        }
        return loc;
    }

    /**
     * This fix in WGS-84: a copy with the GCJ-02 shift taken off, or this one if already WGS-84.
     */
    DIDILocation toWgs84() {
        if (coordinateType != COORDINATE_TYPE_GCJ02) {
            return this;
        }
        DIDILocation loc = cloneFrom(this);
        double[] shifted = EvilTransform.transform(longitude, latitude);
        // Inverts the shift in one step: if transform(p) is p plus an offset d that varies slowly,
        // then p minus d is about 2p - transform(p). Outside the mainland box transform returns p
        // itself, so the result is p unchanged.
        loc.longitude = 2 * longitude - shifted[0];
        loc.latitude = 2 * latitude - shifted[1];
        loc.coordinateType = COORDINATE_TYPE_WGS84;
        return loc;
    }

    /**
     * Metres between two fixes; -1 when either is missing.
     */
    public static double distanceBetween(DIDILocation a, DIDILocation b) {
        if (a == null || b == null) {
            return -1;
        }
        // Coordinates are used as stored, with no conversion between coordinate types.
        return EvilTransform.calcdistance(a.longitude, a.latitude, b.longitude, b.latitude);
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getBearing() {
        return bearing;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getLocalTime() {
        return localTime;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getSource() {
        return source;
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    @Override
    public String toString() {
        return "DIDILocation{" + provider + ", " + longitude + ", " + latitude + ", acc=" + accuracy
                + ", time=" + time + ", coord=" + coordinateType + "}";
    }
}
