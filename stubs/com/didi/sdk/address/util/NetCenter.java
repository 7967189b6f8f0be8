// Stand-in for the maker's address SDK: the base URLs of the POI service and of the common-address and city
// service (the POI host; stubserver.PoiServer stands in for it).
package com.didi.sdk.address.util;

public final class NetCenter {
    private NetCenter() {
    }

    public static String getPoiServiceUrl() {
        return "https://poi.map.corp-a.example/mapapi";
    }

    public static String getUrl() {
        return "https://poi.map.corp-a.example/passenger";
    }
}
