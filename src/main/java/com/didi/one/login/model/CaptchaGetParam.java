/*
 * Request fields for fetching a captcha image: nine string values, each written by its own setter.
 * The class has no getters, and any field left unset stays null. Latitude and longitude are held
 * as strings, so the caller chooses their text form.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class CaptchaGetParam extends DTreeMap {
    private String appversion;
    private String imei;
    private String model;
    private String lat;
    private String lng;
    private String key;
    private String biz_type;
    private String os;
    private String suuid;

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setBiz_type(String biz_type) {
        this.biz_type = biz_type;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setSuuid(String suuid) {
        this.suuid = suuid;
    }
}
