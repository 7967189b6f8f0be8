/*
 * A mutable Serializable bean gathering the values of a code request: phone number, role, the
 * entered code, an SMS flag string, device and app details, coordinates, country, and the verify
 * type that names the flow. Each setter stores its argument unchanged and each getter returns it,
 * with no validation or derived values. String fields stay null and int fields stay 0 until set,
 * except verifytype, which starts at TYPE_LOGIN.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class CaptchaVerifyParam implements Serializable {
    /**
     * 登录页发送短信
     */
    public static final int TYPE_LOGIN = 0;
    /**
     * 修改手机号
     */
    public static final int TYPE_CHANGE_PHONE_NUMBER = 1;

    /**
     * 司机登录
     */
    public static final int TYPE_DRIVER_LOGIN = 2;

    /**
     * Most fields have no access modifier, so code in this package can read and write them
     * directly, bypassing the accessors.
     */
    String cell;
    int role;
    String verifycode;
    String sendsms;
    int source;
    /**
     * datatype and source are plain ints with no range check; any value is stored.
     */
    int datatype;
    String imei;
    String suuid;
    String appversion;
    int vcode;
    String channel;
    String model;
    String os;
    String lng;
    String lat;
    /**
     * country_id is kept as a String and loc_country as an int; their accessors are named
     * getCountryId and getLocCountry, not after the fields, just as appversion uses getAppVersion.
     */
    String country_id;
    int loc_country;

    /**
     * 0:登录发送验证码
     * 1:修改手机号发送验证码
     */
    int verifytype = TYPE_LOGIN;

    /**
     * Takes any int, including TYPE_DRIVER_LOGIN (2), which the field's note does not list. There
     * is no matching getter, so only same-package code or reflection can read the value back.
     */
    public void setVerifytype(int verifytype) {
        this.verifytype = verifytype;
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getVerifycode() {
        return verifycode;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }

    public String getSendsms() {
        return sendsms;
    }

    public void setSendsms(String sendsms) {
        this.sendsms = sendsms;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSuuid() {
        return suuid;
    }

    public void setSuuid(String suuid) {
        this.suuid = suuid;
    }

    public String getAppVersion() {
        return appversion;
    }

    public void setAppVersion(String appversion) {
        this.appversion = appversion;
    }

    public int getVcode() {
        return vcode;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getCountryId() {
        return country_id;
    }

    public void setCountryId(String country_id) {
        this.country_id = country_id;
    }

    public int getLocCountry() {
        return loc_country;
    }

    public void setLocCountry(int loc_country) {
        this.loc_country = loc_country;
    }

    /**
     * Unlike the other fields, origin_id is private and is reached only through getOriginId and
     * setOriginId.
     */
    private String origin_id;

    public String getOriginId() {
        return origin_id;
    }

    public void setOriginId(String origin_id) {
        this.origin_id = origin_id;
    }

    @Override
    public String toString() {
        // Lists every field except verifytype and origin_id; null Strings print as the text null.
        return "CaptchaVerifyParam{" +
                "cell='" + cell + '\'' +
                ", role=" + role +
                ", verifycode='" + verifycode + '\'' +
                ", sendsms='" + sendsms + '\'' +
                ", source='" + source + '\'' +
                ", datatype='" + datatype + '\'' +
                ", imei='" + imei + '\'' +
                ", suuid='" + suuid + '\'' +
                ", appversion='" + appversion + '\'' +
                ", vcode=" + vcode +
                ", channel='" + channel + '\'' +
                ", model='" + model + '\'' +
                ", os='" + os + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat +
                ", country_id=" + country_id +
                ", loc_country=" + loc_country +
                '}';
    }
}
