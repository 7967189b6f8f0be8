/*
 * Holds one scanned Wi-Fi access point and converts it to JSON text, back from that text, or to a
 * byte array sized by getByteLen.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import com.didichuxing.bigdata.dp.locsdk.Const;
import com.didichuxing.bigdata.dp.locsdk.LocDataDef;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;

class wifi_info_t implements Serializable {
    String mac;
    long level; // power level
    boolean connect;
    long time_diff;

    /**
     * connect is written as a bare JSON true or false, and the mac string goes through
     * Const.formatString.
     */
    String toJson() {
        String ret = "{"
                + "\"mac\":" + Const.formatString(mac) + ","
                + "\"level\":" + level + ","
                + "\"connect\":" + connect + ","
                + "\"time_diff\":" + time_diff
                + "}";

        return ret;
    }

    static wifi_info_t toObject(String sJson) {
        try {
            wifi_info_t wifi_info = new wifi_info_t();
            wifi_info.mac = Const.getJsonObjectString(sJson, "\"mac\"");
            wifi_info.level = Long.parseLong(Const.getJsonObject(sJson, "\"level\""));
            return wifi_info;
        } catch (Exception ex) {
            LogHelper.writeException(ex);
        }

        return null;
    }

    /**
     * Binary order is the mac string first, then level and then time_diff as 8-byte longs; connect
     * is not part of the byte form.
     */
    byte[] toByteArray() {
        short len = getByteLen();
        ByteBuffer bb = ByteBuffer.allocate(len);
        LocDataDef.fillStringToByteBuffer(mac, bb);
        bb.putLong(level);
        bb.putLong(time_diff);
        return bb.array();
    }

    short getByteLen() {
        // Two longs plus the 2-byte length prefix and calcStringLen(mac), as fillStringToByteBuffer
        // writes them, since the buffer is sized exactly.
        short len = (short) (8 + 8 + 2 + LocDataDef.calcStringLen(mac));
        return len;
    }
}
