/*
 * Stores one neighbouring cell's lac, cid and rssi and converts it to JSON, back from JSON, and to
 * a fixed 24-byte record.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import com.didichuxing.bigdata.dp.locsdk.Const;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;

class neigh_cell_t implements Serializable {
    long lac;
    long cid;
    long rssi;

    String toJson() {
        return "{\"lac\":"          + lac           + ","
            + "\"cid\":"            + cid           + ","
            + "\"rssi\":"           + rssi          + "}";
    }

    /**
     * Returns null after logging if any of the three keys is missing or is not a whole number.
     */
    static neigh_cell_t toObject(String str) {
        try {
            neigh_cell_t neigh_cell_t = new neigh_cell_t();
            neigh_cell_t.lac = Long.parseLong(Const.getJsonObject(str, "\"lac\""));
            neigh_cell_t.cid = Long.parseLong(Const.getJsonObject(str, "\"cid\""));
            neigh_cell_t.rssi = Long.parseLong(Const.getJsonObject(str, "\"rssi\""));

            return neigh_cell_t;
        } catch (Exception e) {
            LogHelper.writeException(e);

            return null;
        }
    }

    byte[] toByteArray() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(getByteLen());
        // Three big-endian longs fill the 24-byte buffer exactly: lac at offset 0, cid at 8 and
        // rssi at 16.
        byteBuffer.putLong(lac).putLong(cid).putLong(rssi);

        return byteBuffer.array();
    }

    short getByteLen() {
        return (short)24;
    }
}
