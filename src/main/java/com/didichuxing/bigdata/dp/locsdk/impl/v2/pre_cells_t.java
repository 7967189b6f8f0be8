/*
 * Holds one earlier cell reading with its network ids, type, dt and signal strength, as JSON text
 * or as a fixed 56-byte record. The JSON keys and the binary fields follow the same order, and
 * cell_info_t nests these objects in both of its forms through its precells list.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import com.didichuxing.bigdata.dp.locsdk.Const;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;

class pre_cells_t implements Serializable {
    long mcc; //MCC
    long mnc_sid; //MNC for GSM, SID for CDMA
    long lac_nid; //01. LAC for GSM 02. 16 bit NID for CDMA
    long cellid_bsid; //01. 16_bit Cell ID for 2G , 28 bit for 3G 02. 16bit BSID

    long type;
    long dt;
    long rssi;

    String toJson() {
        String ret = "{"
                + "\"mcc\":" + mcc + ","
                + "\"mnc_sid\":" + mnc_sid + ","
                + "\"lac_nid\":" + lac_nid + ","
                + "\"cellid_bsid\":" + cellid_bsid + ","
                + "\"type\":" + type + ","
                + "\"dt\":" + dt + ","
                + "\"rssi\":" + rssi
                + "}";
        return ret;
    }

    /**
     * All seven keys must parse as longs; any failure is logged and gives null, which makes
     * cell_info_t.toObject return null for the whole cell.
     */
    static pre_cells_t toObject(String sJson) {
        try {
            pre_cells_t pre_cells = new pre_cells_t();
            pre_cells.mcc = Long.parseLong(Const.getJsonObject(sJson, "\"mcc\""));
            pre_cells.mnc_sid = Long.parseLong(Const.getJsonObject(sJson, "\"mnc_sid\""));
            pre_cells.lac_nid = Long.parseLong(Const.getJsonObject(sJson, "\"lac_nid\""));
            pre_cells.cellid_bsid = Long.parseLong(Const.getJsonObject(sJson, "\"cellid_bsid\""));
            pre_cells.type = Long.parseLong(Const.getJsonObject(sJson, "\"type\""));
            pre_cells.dt = Long.parseLong(Const.getJsonObject(sJson, "\"dt\""));
            pre_cells.rssi = Long.parseLong(Const.getJsonObject(sJson, "\"rssi\""));

            return pre_cells;
        } catch (Exception ex) {
            LogHelper.writeException(ex);
        }

        return null;
    }

    byte[] toByteArray() {
        short len = getByteLen();

        ByteBuffer bb = ByteBuffer.allocate(len);
        // Unlike in cell_info_t, rssi comes last here, after type and dt.
        bb.putLong(mcc).putLong(mnc_sid).putLong(lac_nid).putLong(cellid_bsid).putLong(type).putLong(dt).putLong(rssi);

        return bb.array();
    }

    short getByteLen() {
        // Seven longs of 8 bytes each, 56 in all, matching the seven puts in toByteArray.
        return 8 * 7;
    }
}
