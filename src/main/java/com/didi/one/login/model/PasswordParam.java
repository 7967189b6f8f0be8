/*
 * Request fields for a password sign-in: phone number, role, source, origin_id, the password and
 * its rsakey, plus the device and location details. Each value is written through its own setter
 * and the class has no getters, so an unset string stays null and an unset int stays 0.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class PasswordParam implements Serializable {
    private String cell;
    private int role;
    private int source;
    /**
     * origin_id is set through setOriginId. The field keeps its underscore name while the setter
     * is camel-cased, as with loc_country and country_id.
     */
    private String origin_id;
    private String password;
    private String rsakey;
    private String appversion;
    private String channel;
    private String city_id;
    private int datatype;
    private String imei;
    private String lat;
    private String lng;
    private String maptype;
    private String model;
    private String networkType;
    private String os;
    /**
     * smstype and vcode are ints, so text such as "1" must be parsed before calling setSmstype or
     * setVcode; left unset, they read 0.
     */
    private int smstype;
    private int vcode;
    private int loc_country;
    private String suuid;
    private String country_id;

    public void setCell(String cell) {
        this.cell = cell;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setOriginId(String origin_id) {
        this.origin_id = origin_id;
    }

    /**
     * Stores the value unchanged; this class neither checks nor alters it.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setRsakey(String rsakey) {
        this.rsakey = rsakey;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setMaptype(String maptype) {
        this.maptype = maptype;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setSmstype(int smstype) {
        this.smstype = smstype;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    public void setLocCountry(int loc_country) {
        this.loc_country = loc_country;
    }

    public void setSuuid(String suuid) {
        this.suuid = suuid;
    }

    public void setCountryId(String country_id) {
        this.country_id = country_id;
    }
}
