/*
 * Holds a user's identifying data and converts it between JSON text (toJson and toObject) and a
 * packed byte array (toByteArray, sized by getByteLen). The JSON form carries all seven fields.
 * The byte form carries only the timestamp, then imei, app_id, user_id and phone, in that order.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import com.didichuxing.bigdata.dp.locsdk.Const;
import com.didichuxing.bigdata.dp.locsdk.LocDataDef;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;

class location_user_info_t implements Serializable {
    long timestamp;
    String imei;
    String app_id;
    String user_id;
    String phone;
    String modellevel;
    String app_version;
    
    String toJson() {
        // The timestamp is written as a bare number so that toObject can read it back with
        // Long.parseLong.
        return "{\"timestamp\":"    + timestamp     + ","
            + "\"imei\":"           + Const.formatString(imei)     + ","
            + "\"app_id\":"         + Const.formatString(app_id)     + ","
            + "\"user_id\":"        + Const.formatString(user_id)     + ","
            + "\"phone\":"          + Const.formatString(phone) + ","
            + "\"modellevel\":"      + Const.formatString(modellevel) + ","
            + "\"app_version\":"     + Const.formatString(app_version) + "}";
    }

    static location_user_info_t toObject(String str) {
        // Any failure, such as a missing or non-numeric timestamp making parseLong throw, is
        // logged and gives null, so callers must check for null.
        try {
            location_user_info_t location_user_info_t = new location_user_info_t();
            location_user_info_t.timestamp = Long.parseLong(Const.getJsonObject(str, "\"timestamp\""));
            location_user_info_t.imei = Const.getJsonObjectString(str, "\"imei\"");
            location_user_info_t.app_id = Const.getJsonObjectString(str, "\"app_id\"");
            location_user_info_t.user_id = Const.getJsonObjectString(str, "\"user_id\"");
            location_user_info_t.phone = Const.getJsonObjectString(str, "\"phone\"");
            location_user_info_t.modellevel = Const.getJsonObjectString(str, "\"modellevel\"");
            location_user_info_t.app_version = Const.getJsonObjectString(str, "\"app_version\"");

            return location_user_info_t;
        } catch (Exception e) {
            LogHelper.writeException(e);

            return null;
        }
    }

    byte[] toByteArray() {
        // The buffer holds exactly getByteLen bytes, so the write order here and the sum there
        // must change together; ByteBuffer writes big-endian.
        ByteBuffer byteBuffer = ByteBuffer.allocate(getByteLen());
        byteBuffer.putLong(timestamp);
        LocDataDef.fillStringToByteBuffer(imei, byteBuffer);
        LocDataDef.fillStringToByteBuffer(app_id, byteBuffer);
        LocDataDef.fillStringToByteBuffer(user_id, byteBuffer);
        LocDataDef.fillStringToByteBuffer(phone, byteBuffer);

        return byteBuffer.array();
    }

    /**
     * The sum is cast to short, so it must stay at or below 32767; four strings that calcStringLen
     * sizes at 0 give 8 + 4×2 = 16 bytes.
     */
    short getByteLen() {
        // 8 bytes for the timestamp plus a 2-byte length prefix per string
        return (short)(8 + 
            LocDataDef.calcStringLen(imei) + 2 +
            LocDataDef.calcStringLen(app_id) + 2 +
            LocDataDef.calcStringLen(user_id) + 2 +
            LocDataDef.calcStringLen(phone) + 2);
    }
}
