/*
 * Holds one neighbouring cell's area code, cell id and signal strength, and converts it to JSON
 * text, back from that text, or to a fixed 24-byte record.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import com.didichuxing.bigdata.dp.locsdk.Const;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;

class neigh_cell_t implements Serializable {
    //Cell Information (Neighbors)
    long lac;
    long cid;
    long rssi; //Rssi db

    String toJson() {
        String ret = "{"
                + "\"lac\":" + lac + ","
                + "\"cid\":" + cid + ","
                + "\"rssi\":" + rssi
                + "}";
        return ret;
    }

    /**
     * A missing or non-numeric key is logged and gives null, which makes cell_info_t.toObject
     * return null for the whole cell.
     */
    static neigh_cell_t toObject(String sJson) {
        try {
            neigh_cell_t neigh_cell = new neigh_cell_t();

            neigh_cell.lac = Long.parseLong(Const.getJsonObject(sJson, "\"lac\""));
            neigh_cell.cid = Long.parseLong(Const.getJsonObject(sJson, "\"cid\""));
            neigh_cell.rssi = Long.parseLong(Const.getJsonObject(sJson, "\"rssi\""));

            return neigh_cell;
        } catch (Exception ex) {
            LogHelper.writeException(ex);
        }
        return null;
    }

    byte[] toByteArray() {
        short len = getByteLen();

        ByteBuffer bb = ByteBuffer.allocate(len);
        bb.putLong(lac).putLong(cid).putLong(rssi);

        return bb.array();
    }

    short getByteLen() {
        // Three longs of 8 bytes each; cell_info_t adds this into its neighbour length, so it must
        // match the puts in toByteArray.
        return 8 * 3;
    }
}
