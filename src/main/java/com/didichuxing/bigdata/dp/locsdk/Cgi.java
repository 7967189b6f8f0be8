package com.didichuxing.bigdata.dp.locsdk;

/**
 * One detected cell: mobile country and network code, area code and cell id, signal in dBm.
 */
public class Cgi {
    public int mcc;
    public int mnc;
    public int lac;
    public long cid;
    public int rssi;
    public String type;

    public Cgi(int mcc, int mnc, int lac, long cid, int rssi, String type) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
        this.rssi = rssi;
        this.type = type;
    }

    String key() {
        return mcc + "-" + mnc + "-" + lac + "-" + cid;
    }
}
