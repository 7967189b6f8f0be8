package com.didichuxing.bigdata.dp.locsdk;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Shapes shared by the request records. A string goes into the binary form as a 2-byte length
 * and its UTF-8 bytes.
 */
public class LocDataDef {

    public static class LocWifiInfo {
        public String bssid;
        public String ssid;
        public int level;
        public int frequency;
        public long timestamp;

        public LocWifiInfo(String bssid, String ssid, int level, int frequency, long timestamp) {
            this.bssid = bssid;
            this.ssid = ssid;
            this.level = level;
            this.frequency = frequency;
            this.timestamp = timestamp;
        }
    }

    /**
     * UTF-8 length of s without the prefix; 0 for null.
     */
    public static short calcStringLen(String s) {
        return (short) (s == null ? 0 : s.getBytes(StandardCharsets.UTF_8).length);
    }

    public static void fillStringToByteBuffer(String s, ByteBuffer bb) {
        byte[] bytes = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        bb.putShort((short) bytes.length);
        bb.put(bytes);
    }
}
