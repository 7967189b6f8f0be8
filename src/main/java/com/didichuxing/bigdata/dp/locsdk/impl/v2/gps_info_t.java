/*
 * Holds one GPS fix and turns it into a JSON object; every double, speed, direction and accuracy
 * included, is passed to Const.formatDouble with 6 digits, while the timestamp ts goes in
 * unformatted.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import com.didichuxing.bigdata.dp.locsdk.Const;

import java.io.Serializable;

class gps_info_t implements Serializable {
    double lon; //Longitude
    double lat; //Latitude
    double spd;
    double dir;
    long ts;
    double acy;

    String toJson() {
        String ret = "{"
                + "\"lon\":" + Const.formatDouble(lon, 6) + ","
                + "\"lat\":" + Const.formatDouble(lat, 6) + ","
                + "\"spd\":" + Const.formatDouble(spd, 6) + ","
                + "\"dir\":" + Const.formatDouble(dir, 6) + ","
                + "\"ts\":" + ts + ","
                + "\"acy\":" + Const.formatDouble(acy, 6)
                + "}";

        return ret;
    }
}
