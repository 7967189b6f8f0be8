/*
 * Plain latitude and longitude pair; both read 0.0 until assigned.
 */
package com.didi.one.login.location;

public class GeoInfo {
    public double lat;
    public double lng;
}
