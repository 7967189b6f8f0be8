/*
 * Holds a GPS fix and renders it only as JSON. Const.formatDouble gets 6 digits for lon and lat
 * and 2 for spd, dir and acy, and dt is written as a plain integer.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import com.didichuxing.bigdata.dp.locsdk.Const;

import java.io.Serializable;

class pre_gps_t implements Serializable {
    double lon;
    double lat;
    double spd;
    double dir;
    long dt;
    double acy;

    String toJson() {
        return "{\"lon\":" + Const.formatDouble(lon, 6) + ","
            + "\"lat\":"     + Const.formatDouble(lat, 6) + ","
            + "\"spd\":"     + Const.formatDouble(spd, 2) + ","
            + "\"dir\":"     + Const.formatDouble(dir, 2) + ","
            + "\"dt\":"      + dt     + ","
            + "\"acy\":"     + Const.formatDouble(acy, 2) + "}";
    }
}
