/*
 * Holds a position fix and renders it only as JSON. Every double goes through Const.formatDouble
 * with 6 digits, unlike pre_gps_t, which uses 2 for spd, dir and acy, and ts is written as a plain
 * integer.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import com.didichuxing.bigdata.dp.locsdk.Const;

import java.io.Serializable;

class sys_nlp_t implements Serializable {
    double lon;
    double lat;
    double spd;
    double dir;
    long ts;
    double acy;

    String toJson() {
        return "{\"lon\":" + Const.formatDouble(lon, 6) + ","
            + "\"lat\":"     + Const.formatDouble(lat, 6) + ","
            + "\"spd\":"     + Const.formatDouble(spd, 6) + ","
            + "\"dir\":"     + Const.formatDouble(dir, 6) + ","
            + "\"ts\":"      + ts     + ","
            + "\"acy\":"     + Const.formatDouble(acy, 6) + "}";
    }
}
