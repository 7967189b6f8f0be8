/*
 * Static helpers for the stat package. They classify a fix of each of the three location types,
 * decide whether a fix counts as usable, measure the distance between two fixes and turn Duration
 * lists into event attribute strings. A fix is usable only if it is a GPS fix, both coordinates
 * are above 1 and its accuracy is under 65, with the same tests applied to each type's own fields.
 * The distance helpers return Float.MAX_VALUE when either fix is missing.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2.stat;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.model.AMapNaviLocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.EvilTransform;

import java.util.List;

class StatUtils {
    /**
     * Codes returned by the getLocationType overloads; any unmatched provider or type maps to
     * OTHERS.
     */
    private static final int LOCATION_TYPE_GPS = 0;
    private static final int LOCATION_TYPE_NET = 1;
    private static final int LOCATION_TYPE_OTHERS = 2;

    static int getLocationType(DIDILocation location) {
        // The null check on the provider matters because a switch on a null String throws
        // NullPointerException.
        if (location != null && location.getProvider() != null) {
            String provider = location.getProvider();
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

    static int getLocationType(AMapLocation location) {
        if (location != null) {
            // Only the labeled numeric type codes are mapped; all others fall through to OTHERS.
            switch (location.getLocationType()) {
                case 1: // GPS
                    return LOCATION_TYPE_GPS;
                case 5: // WiFi
                case 6: // 基站
                    return LOCATION_TYPE_NET;
            }
        }
        return LOCATION_TYPE_OTHERS;
    }

    static int getLocationType(AMapNaviLocation location) {
        if (location != null) {
            switch (location.getType()) {
                case 0: // GPS
                    return LOCATION_TYPE_GPS;
                case 1: // 网络
                    return LOCATION_TYPE_NET;
            }
        }
        return LOCATION_TYPE_OTHERS;
    }

    static boolean isLocationUsable(DIDILocation location) {
        // Both coordinates must exceed 1, which rejects a 0,0 fix and any negative coordinate.
        // Accuracy must be strictly below 65, so 65 itself fails.
        if (location != null
                && "gps".equals(location.getProvider())
                && (location.getLongitude() > 1)
                && (location.getLatitude() > 1)
                && (location.getAccuracy() < 65)) {
            return true;
        }
        return false;
    }

    static boolean isLocationUsable(AMapLocation location) {
        if (location != null
                && location.getLocationType() == 1
                && (location.getLongitude() > 1)
                && (location.getLatitude() > 1)
                && (location.getAccuracy() < 65)) {
            return true;
        }
        return false;
    }

    static boolean isLocationUsable(AMapNaviLocation location) {
        if (location != null
                && location.getType() == 0
                && location.getCoord() != null
                && (location.getCoord().getLongitude() > 1)
                && (location.getCoord().getLatitude() > 1)
                && (location.getAccuracy() < 65)) {
            return true;
        }
        return false;
    }

    static double calcLocationDist(DIDILocation newLocation, DIDILocation oldLocation) {
        if (newLocation != null && oldLocation != null) {
            return EvilTransform.calcdistance(newLocation.getLongitude(), newLocation.getLatitude(),
                    oldLocation.getLongitude(), oldLocation.getLatitude());
        }
        // Float.MAX_VALUE, widened to double, stands for no distance; it exceeds the 60 m
        // threshold the caller compares against.
        return Float.MAX_VALUE;
    }

    static double calcLocationDist(AMapLocation newLocation, AMapLocation oldLocation) {
        if (newLocation != null && oldLocation != null) {
            return EvilTransform.calcdistance(newLocation.getLongitude(), newLocation.getLatitude(),
                    oldLocation.getLongitude(), oldLocation.getLatitude());
        }
        return Float.MAX_VALUE;
    }

    static double calcLocationDist(AMapNaviLocation newLocation, AMapNaviLocation oldLocation) {
        if (newLocation != null && newLocation.getCoord() != null && oldLocation != null && oldLocation.getCoord() != null) {
            return EvilTransform.calcdistance(newLocation.getCoord().getLongitude(), newLocation.getCoord().getLatitude(),
                    oldLocation.getCoord().getLongitude(), oldLocation.getCoord().getLatitude());
        }
        return Float.MAX_VALUE;
    }

    static String getListSumString(List<Duration> list) {
        // A null or empty list gives "0". Each entry's duration field is added into an int.
        int sum = 0;
        if (list != null) {
            for (Duration duration : list) {
                sum += duration.duration;
            }
        }
        return String.valueOf(sum);
    }

    static String getListItemsString(List<Duration> list) {
        StringBuilder details = new StringBuilder();
        if (list != null) {
            for (Duration duration : list) {
                // Each entry becomes type,start,duration followed by ";", and the last ";" is then
                // removed. Two entries give, for example, "2,10000,4500;3,20000,5000".
                details.append(duration.type);
                details.append(",");
                details.append(duration.start);
                details.append(",");
                details.append(duration.duration);
                details.append(";");
            }
        }
        if (details.length() > 0) {
            details.deleteCharAt(details.length() - 1);
        }
        return details.toString();
    }

    /**
     * Because floor is used, a negative value exactly halfway between two steps rounds toward
     * zero. The int cast keeps the result correct only for inputs within about ±2147.
     */
    static double formatLatLng(double latlng) {
        // Rounds half up to six decimals. For example, 39.9087214 becomes 39908721.4, plus 0.5
        // gives 39908721.9, which floors to 39908721 and yields 39.908721.
        return (double)((int)Math.floor(latlng * 1000000 + 0.5)) / 1000000;
    }
}
