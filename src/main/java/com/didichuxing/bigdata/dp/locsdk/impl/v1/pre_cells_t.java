/*
 * Stores one cell observation as seven long fields and converts it to JSON, back from JSON, and to
 * a fixed 56-byte record. The JSON keys and the binary field order both follow the declaration
 * order, so toJson, toObject and toByteArray must be changed together.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import com.didichuxing.bigdata.dp.locsdk.Const;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;

class pre_cells_t implements Serializable {
    long mcc;
    long mnc_sid;
    long lac_nid;
    long cellid_bsid;
    long type;
    long dt;
    long rssi;

    String toJson() {
        return "{\"mcc\":"       + mcc        + ","
            + "\"mnc_sid\":"     + mnc_sid    + ","
            + "\"lac_nid\":"     + lac_nid    + ","
            + "\"cellid_bsid\":" + cellid_bsid      + ","
            + "\"type\":"        + type       + ","
            + "\"dt\":"          + dt         + ","
            + "\"rssi\":"        + rssi       + "}";
    }

    static pre_cells_t toObject(String str) {
        try {
            pre_cells_t pre_cells_t = new pre_cells_t();
            // Every field is read with Long.parseLong, so a missing key or a decimal value throws,
            // and the catch below logs it and returns null.
            pre_cells_t.mcc = Long.parseLong(Const.getJsonObject(str, "\"mcc\""));
            pre_cells_t.mnc_sid = Long.parseLong(Const.getJsonObject(str, "\"mnc_sid\""));
            pre_cells_t.lac_nid = Long.parseLong(Const.getJsonObject(str, "\"lac_nid\""));
            pre_cells_t.cellid_bsid = Long.parseLong(Const.getJsonObject(str, "\"cellid_bsid\""));
            pre_cells_t.type = Long.parseLong(Const.getJsonObject(str, "\"type\""));
            pre_cells_t.dt = Long.parseLong(Const.getJsonObject(str, "\"dt\""));
            pre_cells_t.rssi = Long.parseLong(Const.getJsonObject(str, "\"rssi\""));

            return pre_cells_t;
        } catch (Exception e) {
            LogHelper.writeException(e);

            return null;
        }
    }

    byte[] toByteArray() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(getByteLen());
        // Seven big-endian longs at 8 bytes each fill the buffer from offset 0 to 48; adding a
        // field means raising getByteLen by 8.
        byteBuffer.putLong(mcc).putLong(mnc_sid).putLong(lac_nid).putLong(cellid_bsid).putLong(type).putLong(dt).putLong(rssi);

        return byteBuffer.array();
    }

    short getByteLen() {
        return (short)56;
    }
}
