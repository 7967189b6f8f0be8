package com.didi.one.login.location;

public class GeoInfo {
    public String lat;
    public String lng;
}
