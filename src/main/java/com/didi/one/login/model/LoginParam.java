/*
 * Login request fields held as public members with no accessors, so callers assign them directly.
 * Unset strings stay null, and the four int fields (platform, ostype, vcode, datatype) stay 0.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class LoginParam extends DTreeMap {
    public String cell;
    public String ticket;
    public String lat;
    public String lng;
    public int platform;
    public int ostype;
    public int vcode;
    public String deviceid;
    public String appversion;
    public String model;
    public String os;
    public String imei;
    public String suuid;
    public String channel;
    public int datatype;
    public String cancel;
    public String maptype;
    public String city_id;
    public String sig;
    public String pixels;
    public String mac;
    public String cpu;
    public String android_id;
    public String networkType;
    public String uuid;
    public String countryCode;
}
