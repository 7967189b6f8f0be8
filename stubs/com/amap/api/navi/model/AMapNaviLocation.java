// Stand-in for the AMap navigation SDK's navigation fix (not served by a registry): type 0 GPS, 1 network.
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private int type;
    private NaviLatLng coord;
    private float accuracy;
    private float speed;
    private float bearing;
    private long time;

    public AMapNaviLocation(int type, NaviLatLng coord, float accuracy, float speed, float bearing, long time) {
        this.type = type;
        this.coord = coord;
        this.accuracy = accuracy;
        this.speed = speed;
        this.bearing = bearing;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public long getTime() {
        return time;
    }
}
