/*
 * Carries the user and device identity sent with a location request, as JSON text or as a byte
 * array. toJson and toObject form a round trip over the same seven keys, and toByteArray sizes its
 * buffer from getByteLen before writing.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import com.didichuxing.bigdata.dp.locsdk.Const;
import com.didichuxing.bigdata.dp.locsdk.LocDataDef;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;

class location_user_info_t implements Serializable {
    long timestamp;

    String imei;

    //app的id
    String app_id;

    String user_id;
    String phone;
    String modellevel;
    String app_version;

    /**
     * JSON carries all seven fields, and toObject reads them back. The binary form uses only
     * timestamp and the four id strings.
     */
    String toJson() {
        String ret = "{"
                + "\"timestamp\":" + timestamp + ","
                + "\"imei\":" + Const.formatString(imei) + ","
                + "\"app_id\":" + Const.formatString(app_id) + ","
                + "\"user_id\":" + Const.formatString(user_id) + ","
                + "\"phone\":" + Const.formatString(phone) + ","
                + "\"modellevel\":" + Const.formatString(modellevel) + ","
                + "\"app_version\":" + Const.formatString(app_version)
                + "}";
        return ret;
    }

    /**
     * timestamp must parse as a long, while the string fields are read through
     * getJsonObjectString. Any exception is logged and null is returned instead of a partly filled
     * object.
     */
    static location_user_info_t toObject(String sJson) {
        try {
            location_user_info_t location_user_info = new location_user_info_t();

            location_user_info.timestamp = Long.parseLong(Const.getJsonObject(sJson, "\"timestamp\""));
            location_user_info.imei = Const.getJsonObjectString(sJson, "\"imei\"");
            location_user_info.app_id = Const.getJsonObjectString(sJson, "\"app_id\"");
            location_user_info.user_id = Const.getJsonObjectString(sJson, "\"user_id\"");
            location_user_info.phone = Const.getJsonObjectString(sJson, "\"phone\"");
            location_user_info.modellevel = Const.getJsonObjectString(sJson, "\"modellevel\"");
            location_user_info.app_version = Const.getJsonObjectString(sJson, "\"app_version\"");

            return location_user_info;
        } catch (Exception ex) {
            LogHelper.writeException(ex);
        }
        return null;
    }

    byte[] toByteArray() {
        short len = getByteLen();

        ByteBuffer bb = ByteBuffer.allocate(len);
        bb.putLong(timestamp);

        // The four strings follow the 8-byte timestamp in this fixed order, and a reader of these
        // bytes must take them in the same order.
        LocDataDef.fillStringToByteBuffer(imei, bb);
        LocDataDef.fillStringToByteBuffer(app_id, bb);
        LocDataDef.fillStringToByteBuffer(user_id, bb);
        LocDataDef.fillStringToByteBuffer(phone, bb);

        return bb.array();
    }

    short getByteLen() {
        // 8 bytes for the timestamp and one 2 for each of the four strings, plus each string's
        // calcStringLen. The terms must track the fillStringToByteBuffer calls, or putting into
        // the exactly sized buffer throws or leaves unused bytes.
        short len = (short) (8 + 2 + +2 + +2 + +2+LocDataDef.calcStringLen(imei)+LocDataDef.calcStringLen(app_id)+LocDataDef.calcStringLen(user_id)+LocDataDef.calcStringLen(phone));
        return len;
    }
}
