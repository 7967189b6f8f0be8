/*
 * Holds an earlier GPS fix for JSON only: lon and lat are passed to Const.formatDouble with 6
 * digits, spd, dir and acy with 2, and dt goes in unformatted where gps_info_t has ts.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import com.didichuxing.bigdata.dp.locsdk.Const;

import java.io.Serializable;

class pre_gps_t implements Serializable {
    double lon; //Longitude
    double lat; //Latitude
    double spd;
    double dir;
    long dt;
    double acy;

    String toJson() {
        String ret = "{"
                + "\"lon\":" + Const.formatDouble(lon, 6) + ","
                + "\"lat\":" + Const.formatDouble(lat, 6) + ","
                + "\"spd\":" + Const.formatDouble(spd, 2) + ","
                + "\"dir\":" + Const.formatDouble(dir, 2) + ","
                + "\"dt\":" + dt + ","
                + "\"acy\":" + Const.formatDouble(acy, 2)
                + "}";
        return ret;
    }
}
