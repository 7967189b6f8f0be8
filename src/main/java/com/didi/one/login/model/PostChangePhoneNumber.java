/*
 * Public-field request for a phone number change. Unlike the setter-based models, lat and lng are
 * doubles here, so they default to 0.0 rather than null.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class PostChangePhoneNumber implements Serializable {
    public String cell;
    public int role;
    public int datatype;
    public String imei;
    public String suuid;
    public String appversion;
    public int vcode;
    public String channel;
    public String model;
    public String os;
    public int smstype;
    public double lng;
    public double lat;
    public String networkType;
    public String maptype;
    public String city_id;
    public String area;
}
