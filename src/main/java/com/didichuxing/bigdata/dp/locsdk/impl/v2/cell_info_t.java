/*
 * Holds one serving cell reading together with lists of neighbour cells and earlier cells, and
 * turns it into JSON text, back from that text, or into a flat byte array. toJson and toObject are
 * a pair: each nested element is written through its own toJson and read back through its own
 * toObject, so key names must match on both sides. toByteArray sizes its buffer from getByteLen,
 * which sums the elements' getByteLen, so a field added to the binary layout must be added in both
 * places.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import com.didichuxing.bigdata.dp.locsdk.Const;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class cell_info_t implements Serializable {
    //Cell Information (Serving)
    long mcc; //MCC
    long mnc_sid; //MNC for GSM, SID for CDMA
    long lac_nid; //01. LAC for GSM 02. 16 bit NID for CDMA
    long cellid_bsid; //01. 16_bit Cell ID for 2G , 28 bit for 3G 02. 16bit BSID
    long rssi; //Rssi db

    long type;

    double lat_cdma;
    double lon_cdma;

    /**
     * Both lists start empty rather than null, so toByteArray and getByteLen can loop over them
     * directly and toObject can append.
     */
    List<neigh_cell_t> neighcells = new ArrayList<>();
    List<pre_cells_t> precells = new ArrayList<>();

    String toJson() {
        StringBuilder sbNeighcells = new StringBuilder();
        sbNeighcells.append("[");
        if (null != neighcells && neighcells.size() > 0) {
            for (int i = 0; i < neighcells.size(); i++) {
                if (i != 0)
                    sbNeighcells.append(",");
                sbNeighcells.append((neighcells.get(i).toJson()));
            }
        }
        sbNeighcells.append("]");

        String sPreCells = "[";
        if (null != precells && precells.size() > 0) {
            for (int i = 0; i < precells.size(); i++) {
                if (i != 0)
                    sPreCells += ",";
                sPreCells += (precells.get(i).toJson());
            }
        }
        sPreCells += "]";

        // Numbers go in unquoted as Java prints them. The precells list is written under the key
        // pre_cell, which is the key toObject reads, so renaming it on one side breaks the round
        // trip.
        String ret = "{"
                + "\"mcc\"" + ":" + mcc + ","
                + "\"mnc_sid\"" + ":" + mnc_sid + ","
                + "\"lac_nid\"" + ":" + lac_nid + ","
                + "\"cellid_bsid\"" + ":" + cellid_bsid + ","
                + "\"rssi\"" + ":" + rssi + ","
                + "\"type\"" + ":" + type + ","
                + "\"lon_cdma\"" + ":" + lon_cdma + ","
                + "\"lat_cdma\"" + ":" + lat_cdma + ","
                + "\"neighcells\"" + ":" + sbNeighcells.toString() + ","
                + "\"pre_cell\"" + ":" + sPreCells
                + "}";
        return ret;
    }

    /**
     * Keys are passed with their quotes. Any exception is logged and gives null, and a single
     * neighbour or earlier cell that fails to parse also returns null, so the caller gets a
     * complete object or nothing.
     */
    static cell_info_t toObject(String sJson) {

        try {
            cell_info_t cell_info = new cell_info_t();

            cell_info.mcc = Long.parseLong(Const.getJsonObject(sJson, "\"mcc\""));
            cell_info.mnc_sid = Long.parseLong(Const.getJsonObject(sJson, "\"mnc_sid\""));
            cell_info.lac_nid = Long.parseLong(Const.getJsonObject(sJson, "\"lac_nid\""));
            cell_info.cellid_bsid = Long.parseLong(Const.getJsonObject(sJson, "\"cellid_bsid\""));
            cell_info.rssi = Long.parseLong(Const.getJsonObject(sJson, "\"rssi\""));
            cell_info.type = Long.parseLong(Const.getJsonObject(sJson, "\"type\""));
            cell_info.lon_cdma = Double.parseDouble(Const.getJsonObject(sJson, "\"lon_cdma\""));
            cell_info.lat_cdma = Double.parseDouble(Const.getJsonObject(sJson, "\"lat_cdma\""));

            ArrayList<String> neighcellStrs = Const.getJsonArrayObjects(Const.getJsonObject(sJson, "\"neighcells\""));
            for (String s : neighcellStrs) {
                neigh_cell_t neigh = neigh_cell_t.toObject(s);
                if (neigh == null)
                    return null;
                cell_info.neighcells.add(neigh);
            }

            ArrayList<String> precellStrs = Const.getJsonArrayObjects(Const.getJsonObject(sJson, "\"pre_cell\""));
            for (String s : precellStrs) {
                pre_cells_t pre = pre_cells_t.toObject(s);
                if (pre == null)
                    return null;
                cell_info.precells.add(pre);
            }

            return cell_info;
        } catch (Exception ex) {
            LogHelper.writeException(ex);
        }

        return null;
    }

    /**
     * Layout, big-endian as ByteBuffer writes by default: six longs and two doubles with lon
     * before lat, then a short holding the total byte size of the neighbour entries, not their
     * count, then those entries, then the same pair for the earlier cells.
     */
    byte[] toByteArray() {
        short len = getByteLen();

        short neiLen = 0;
        for (int i = 0; i < neighcells.size(); ++i) {
            neiLen += neighcells.get(i).getByteLen();
        }
        short preLen = 0;
        for (int i = 0; i < precells.size(); ++i) {
            preLen += precells.get(i).getByteLen();
        }

        ByteBuffer bb = ByteBuffer.allocate(len);
        bb.putLong(mcc).putLong(mnc_sid).putLong(lac_nid).putLong(cellid_bsid).putLong(rssi).putLong(type).putDouble(lon_cdma).putDouble(lat_cdma);

        bb.putShort(neiLen);
        for (int i = 0; i < neighcells.size(); ++i) {
            bb.put(neighcells.get(i).toByteArray());
        }

        bb.putShort(preLen);
        for (int i = 0; i < precells.size(); ++i) {
            bb.put(precells.get(i).toByteArray());
        }
        return bb.array();
    }

    short getByteLen() {
        short neiLen = 0;
        for (int i = 0; i < neighcells.size(); ++i) {
            neiLen += neighcells.get(i).getByteLen();
        }
        short preLen = 0;
        for (int i = 0; i < precells.size(); ++i) {
            preLen += precells.get(i).getByteLen();
        }

        // 64 bytes for the six longs and two doubles, plus the two length shorts. With two
        // neighbours of 24 bytes and one earlier cell of 56 bytes: 64 + 2 + 48 + 2 + 56 = 172.
        return (short) (8 * 8 + 2 + neiLen + 2 + preLen);
    }
}
