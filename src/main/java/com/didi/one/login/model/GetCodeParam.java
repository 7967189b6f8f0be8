/*
 * A mutable Serializable bean for a code request, with public instance fields for phone, role, SMS
 * type, device and app details, and country. It also has class-wide KEY_ strings naming ten of
 * those fields. Fields can be set directly or through setters that store values unchanged. Nothing
 * here reads the KEY_ strings except their own static getters. Because the keys are static and not
 * final, setting one changes it for every instance and every caller in the process.
 */
package com.didi.one.login.model;

import java.io.Serializable;

/**
 * 获取验证码的参数。获取验证码接口使用
 */
public class GetCodeParam implements Serializable {
    /**
     * Each key starts equal to its field's name, e.g. KEY_cell is "cell"; country_id, loc_country,
     * source and origin_id have no key.
     */
    public static String KEY_cell = "cell";
    public static String KEY_role = "role";
    public static String KEY_smstype = "smstype";
    public static String KEY_datatype = "datatype";
    public static String KEY_suuid = "suuid";
    public static String KEY_imei = "imei";
    public static String KEY_appversion = "appversion";
    public static String KEY_model = "model";
    public static String KEY_channel = "channel";
    public static String KEY_vcode = "vcode";

    /**
     * Public and unchecked: String fields stay null and int fields stay 0 until set.
     */
    public String cell;
    public int role;
    public int smstype;
    public int datatype;
    public String suuid;
    public String imei;
    public String appversion;
    public String model;
    public String channel;
    /**
     * vcode is an int, unlike appversion, which is a String.
     */
    public int vcode;
    /**
     * country_id is a String while loc_country is an int; their accessors are
     * getCountryId/setCountryId and getLocCountry/setLocCountry.
     */
    public String country_id;
    public int loc_country;
    /**
     * source has no getter or setter, so it is set and read only as the public field.
     */
    public int source;

    /**
     * The static getters return the current shared key, which reflects any earlier setKEY_ call
     * made anywhere.
     */
    public static String getKEY_cell() {
        return KEY_cell;
    }

    /**
     * Static: replaces the key for every instance and caller in the process, and nothing restores
     * the old value.
     */
    public static void setKEY_cell(String KEY_cell) {
        GetCodeParam.KEY_cell = KEY_cell;
    }

    public static String getKEY_role() {
        return KEY_role;
    }

    public static void setKEY_role(String KEY_role) {
        GetCodeParam.KEY_role = KEY_role;
    }

    public static String getKEY_smstype() {
        return KEY_smstype;
    }

    public static void setKEY_smstype(String KEY_smstype) {
        GetCodeParam.KEY_smstype = KEY_smstype;
    }

    public static String getKEY_datatype() {
        return KEY_datatype;
    }

    public static void setKEY_datatype(String KEY_datatype) {
        GetCodeParam.KEY_datatype = KEY_datatype;
    }

    public static String getKEY_suuid() {
        return KEY_suuid;
    }

    public static void setKEY_suuid(String KEY_suuid) {
        GetCodeParam.KEY_suuid = KEY_suuid;
    }

    public static String getKEY_imei() {
        return KEY_imei;
    }

    public static void setKEY_imei(String KEY_imei) {
        GetCodeParam.KEY_imei = KEY_imei;
    }

    public static String getKEY_appversion() {
        return KEY_appversion;
    }

    public static void setKEY_appversion(String KEY_appversion) {
        GetCodeParam.KEY_appversion = KEY_appversion;
    }

    public static String getKEY_model() {
        return KEY_model;
    }

    public static void setKEY_model(String KEY_model) {
        GetCodeParam.KEY_model = KEY_model;
    }

    public static String getKEY_channel() {
        return KEY_channel;
    }

    public static void setKEY_channel(String KEY_channel) {
        GetCodeParam.KEY_channel = KEY_channel;
    }

    public static String getKEY_vcode() {
        return KEY_vcode;
    }

    public static void setKEY_vcode(String KEY_vcode) {
        GetCodeParam.KEY_vcode = KEY_vcode;
    }

    /**
     * The instance accessors below read and write the same public fields that other code may touch
     * directly.
     */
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

    public int getSmstype() {
        return smstype;
    }

    public void setSmstype(int smstype) {
        this.smstype = smstype;
    }

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public String getSuuid() {
        return suuid;
    }

    public void setSuuid(String suuid) {
        this.suuid = suuid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getVcode() {
        return vcode;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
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
     * Public like the other fields, so it can be set directly or through setOriginId.
     */
    public String origin_id;

    public void setOriginId(String origin_id) {
        this.origin_id = origin_id;
    }

    public String getOriginId() {
        return origin_id;
    }

    @Override
    public String toString() {
        // Lists every instance field except source; null Strings print as null.
        return "GetCodeParam{" +
                "cell='" + cell + '\'' +
                ", origin_id='" + origin_id + '\'' +
                ", role=" + role +
                ", smstype=" + smstype +
                ", datatype=" + datatype +
                ", suuid='" + suuid + '\'' +
                ", imei='" + imei + '\'' +
                ", appversion='" + appversion + '\'' +
                ", model='" + model + '\'' +
                ", channel='" + channel + '\'' +
                ", vcode=" + vcode +
                ", country_id=" + country_id +
                ", loc_country=" + loc_country +
                '}';
    }
}
