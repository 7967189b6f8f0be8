/*
 * Static helpers for the GPS statistics: they classify and filter fixes, measure distance between
 * consecutive fixes and format gap lists as event attributes. Each of the three location types has
 * its own overload that applies the same rules.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3.stat;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.model.AMapNaviLocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.EvilTransform;

import java.util.List;

class StatUtils {

    /**
     * Buckets returned by getLocationType; null, an unknown provider or an unknown type falls to
     * OTHERS.
     */
    private static final int LOCATION_TYPE_GPS     = 0;
    private static final int LOCATION_TYPE_NET     = 1;
    private static final int LOCATION_TYPE_OTHERS  = 2;

    static int getLocationType(DIDILocation didiLocation) {
        if (didiLocation != null && didiLocation.getProvider() != null) {
            String provider = didiLocation.getProvider();
            switch (provider) {
                case "gps":
                    return LOCATION_TYPE_GPS;
                case "didi_wifi":
                case "didi_cell":
                case "nlp_network":
                case "tencent_network":
                    return LOCATION_TYPE_NET;
            }
        }
        return LOCATION_TYPE_OTHERS;
    }

    static int getLocationType(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            switch (aMapLocation.getLocationType()) {
                case AMapLocation.LOCATION_TYPE_GPS:
                    return LOCATION_TYPE_GPS;
                case AMapLocation.LOCATION_TYPE_WIFI:
                case AMapLocation.LOCATION_TYPE_CELL:
                    return LOCATION_TYPE_NET;
            }
        }
        return LOCATION_TYPE_OTHERS;
    }

    /**
     * Navigation type 0 counts as GPS and 1 as network.
     */
    static int getLocationType(AMapNaviLocation aMapNaviLocation) {
        if (aMapNaviLocation != null) {
            switch (aMapNaviLocation.getType()) {
                case 0:
                    return LOCATION_TYPE_GPS;
                case 1:
                    return LOCATION_TYPE_NET;
            }
        }
        return LOCATION_TYPE_OTHERS;
    }

    /**
     * Usable means a GPS fix with longitude and latitude both above 1 and accuracy under 65; a 0,0
     * fix, any coordinate at or below 1 or a 70 m fix is rejected.
     */
    static boolean isLocationUsable(DIDILocation loc) {
        return loc != null && "gps".equals(loc.getProvider())
            && loc.getLongitude() > 1 && loc.getLatitude() > 1 && loc.getAccuracy() < 65;
    }

    static boolean isLocationUsable(AMapLocation loc) {
        return loc != null && loc.getLocationType() == AMapLocation.LOCATION_TYPE_GPS
            && loc.getLongitude() > 1 && loc.getLatitude() > 1 && loc.getAccuracy() < 65;
    }

    static boolean isLocationUsable(AMapNaviLocation loc) {
        return loc != null && loc.getType() == 0
            && loc.getCoord() != null && loc.getCoord().getLongitude() > 1 && loc.getCoord().getLatitude() > 1
            && loc.getAccuracy() < 65;
    }

    /**
     * Returns Float.MAX_VALUE when either fix is missing, so a distance threshold check passes
     * rather than blocking a gap.
     */
    static double calcLocationDist(DIDILocation loc1, DIDILocation loc2) {
        if (loc1 == null || loc2 == null) {
            return Float.MAX_VALUE;
        }
        return EvilTransform.calcdistance(loc1.getLongitude(), loc1.getLatitude(),
            loc2.getLongitude(), loc2.getLatitude());
    }

    static double calcLocationDist(AMapLocation loc1, AMapLocation loc2) {
        if (loc1 == null || loc2 == null) {
            return Float.MAX_VALUE;
        }
        return EvilTransform.calcdistance(loc1.getLongitude(), loc1.getLatitude(),
            loc2.getLongitude(), loc2.getLatitude());
    }

    static double calcLocationDist(AMapNaviLocation loc1, AMapNaviLocation loc2) {
        if (loc1 == null || loc2 == null || loc1.getCoord() == null || loc2.getCoord() == null) {
            return Float.MAX_VALUE;
        }
        return EvilTransform.calcdistance(loc1.getCoord().getLongitude(), loc1.getCoord().getLatitude(),
            loc2.getCoord().getLongitude(), loc2.getCoord().getLatitude());
    }

    /**
     * Adds up each item's duration field; a null or empty list gives 0.
     */
    static String getListSumString(List<Duration> list) {
        int sum = 0;

        if (list != null) {
            for (Duration item : list) {
                sum += item.duration;
            }
        }

        return String.valueOf(sum);
    }

    /**
     * Joins items as type,start,duration separated by ';' and drops the trailing separator, e.g.
     * two items give 2,1000,5000;3,9000,4000, and a null or empty list gives an empty string.
     */
    static String getListItemsString(List<Duration> list) {
        StringBuilder sb = new StringBuilder();

        if (list != null) {
            for (Duration item : list) {
                sb.append(item.type);
                sb.append(",");
                sb.append(item.start);
                sb.append(",");
                sb.append(item.duration);
                sb.append(";");
            }
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    // 保留6位小数（相当于11cm的精度）
    static double formatLatLng(double d) {
        // Example: 116.3974285 times 1000000 plus 0.5 is 116397429.0, floored to 116397429, giving
        // 116.397429; values up to 180 degrees times 1000000 fit in an int.
        return ((double) (int) Math.floor(d * 1000000 + 0.5)) / 1000000;
    }
}
