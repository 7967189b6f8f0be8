/*
 * Distance and coordinate-system helpers for locations: metre distances between points, conversion
 * from map vendor to coordinate-system and map-type codes, and a zero check on coordinates.
 */
package com.garvilix.delta.workbench.util;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.garvilix.delta.workbench.map.MapVendor;

/**
 * 距离和坐标和系工具类
 */

public class CoordinateUtil {
    /**
     * 两个位置的距离
     */
    public static double distance(DIDILocation loc1, DIDILocation loc2) {
        return DIDILocation.distanceBetween(loc1, loc2);
    }

    /**
     * 两个经纬度的距离
     *
     * @param la1 latitude1
     * @param lo1 longitude1
     * @param la2 latitude2
     * @param lo2 longitude2
     * @return 距离，单位米
     */
    public static double distance(double la1, double lo1, double la2, double lo2) {
        // 纬度
        double lat1 = la1;
        double lat2 = la2;
        // 经度
        double lon1 = lo1;
        double lon2 = lo2;
        // Radius in metres despite the name, linear in lat1 only: 6378137 at lat1 0 and 6356725 at
        // lat1 90.
        double AVERAGE_RADIUS_OF_EARTH_KM = (21412 * (90 - lat1) / (90.0)) + 6356725;

        double R = AVERAGE_RADIUS_OF_EARTH_KM;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        // Flat approximation for short distances: the longitude difference is scaled by cos(lat1)
        // and the latitude difference is used directly. At the equator, 0.001 degrees of latitude
        // is 1.745e-5 rad times 6378137, about 111.3 m.
        double x = dLon * (R * Math.cos(lat1));
        double y = dLat * R;

        return Math.sqrt(x * x + y * y);
    }

    /**
     * 根据MapVendor转换成地图的坐标类型
     */
    public static String convert2CoordinateType(MapVendor mapVendor) {
        // Only GOOGLE maps to wgs84; every other vendor, and null, gives gcj02.
        return mapVendor == MapVendor.GOOGLE ? "wgs84" : "gcj02";
    }

    /**
     * 根据mapVendor转换成sdk的maptype
     */
    public static String convert2MapType(MapVendor mapVendor) {
        String type = "";
        // Vendors not listed give an empty string; a null vendor throws here.
        switch (mapVendor) {
            case DIDI:
                type = "dmap";
                break;
            case AMAP:
                type = "amap";
                break;
            case TENCENT:
                type = "tmap";
                break;
            case GOOGLE:
                type = "gmap";
                break;
        }

        return type;
    }

    public static String getCoordinate() {
        return "gcj02";
    }

    public static int getCoordinateType() {
        return 1;
    }

    /**
     * 我们只接受不为0的经纬度
     */
    public static boolean isValid(double lat, double lng) {
        // A zero latitude or longitude is rejected, so points on the equator or the prime meridian
        // also count as invalid.
        return lat != 0 && lng != 0;
    }
}
