/*
 * Holds a token plus device and app details for a user-info request, both as public fields and,
 * through DTreeMap, as a sorted name-to-String map built by putAll(). It shares most fields with
 * GetServerCodeParam but has token where that class has phone, and it has no lat, lng, role,
 * source or origin_id. The same snapshot rule applies: putAll() must run after the last field is
 * set for the map to match, and equals and hashCode compare map entries.
 */
package com.didi.one.login.model;

import java.io.Serializable;

/**
 * 获取用户信息的参数。登录成功的时候使用
 */
@SuppressWarnings("unused")
public class LoadUserInfoParam extends DTreeMap implements Serializable {
    /**
     * The map is empty until putAll() is called; construction copies nothing.
     */
    public LoadUserInfoParam() {

    }

    /**
     * token becomes the map entry "token" like any other field; a null token becomes the text
     * "null".
     */
    public String token;
    /**
     * vcode and datatype are the only int fields; when unset they map to "0".
     */
    public int vcode;
    /**
     * dviceid and deviceid are distinct fields with separate entries.
     */
    public String dviceid;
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
    /**
     * Underscore names such as city_id and android_id are kept both in the map keys and in the
     * accessor names.
     */
    public String city_id;
    public String sig;
    public String pixels;
    public String mac;
    public String cpu;
    public String android_id;
    public String networkType; //网络类型
    /**
     * uuid is separate from suuid; both are copied to the map.
     */
    public String uuid;

    /**
     * Accessors store and return values unchanged; they do not update the map.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVcode() {
        return vcode;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    public String getDviceid() {
        return dviceid;
    }

    public void setDviceid(String dviceid) {
        this.dviceid = dviceid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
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

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public String getMaptype() {
        return maptype;
    }

    public void setMaptype(String maptype) {
        this.maptype = maptype;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getPixels() {
        return pixels;
    }

    public void setPixels(String pixels) {
        this.pixels = pixels;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Lists every field except token and, unlike TreeMap's own text, shows fields rather than map
     * entries.
     */
    @Override
    public String toString() {
        return "LoadUserInfoParam{" +
                ", vcode=" + vcode +
                ", dviceid='" + dviceid + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", appversion='" + appversion + '\'' +
                ", model='" + model + '\'' +
                ", os='" + os + '\'' +
                ", imei='" + imei + '\'' +
                ", suuid='" + suuid + '\'' +
                ", channel='" + channel + '\'' +
                ", datatype=" + datatype +
                ", cancel='" + cancel + '\'' +
                ", maptype='" + maptype + '\'' +
                ", city_id='" + city_id + '\'' +
                ", sig='" + sig + '\'' +
                ", pixels='" + pixels + '\'' +
                ", mac='" + mac + '\'' +
                ", cpu='" + cpu + '\'' +
                ", android_id='" + android_id + '\'' +
                ", networkType='" + networkType + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
