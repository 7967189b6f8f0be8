/*
 * Carries the values of a server code request both as public fields and, through DTreeMap, as a
 * sorted map of field names to String values. Fields are filled directly or by setters, and then
 * putAll() copies every field declared here into the map. The map is a snapshot, so setting a
 * field afterwards leaves its entry stale until putAll() runs again. Because the class is a
 * TreeMap, equals and hashCode compare map entries, not fields.
 */
package com.didi.one.login.model;

import java.io.Serializable;

/**
 * 获取验证码的参数。从服务端获取验证码接口使用
 */
@SuppressWarnings("unused")
public class GetServerCodeParam extends DTreeMap implements Serializable {

    /**
     * The map starts empty; no field is copied until putAll() is called.
     */
    public GetServerCodeParam() {

    }

    /**
     * Declared before the other fields, but the map orders entries by key, so declaration order
     * has no effect on putAll().
     */
    public String origin_id;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getVcode() {
        return vcode;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    /**
     * dviceid and deviceid are two separate fields, each with its own accessors and its own map
     * entry.
     */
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

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * Accessor names here keep the field's underscore (getCity_id, getAndroid_id), while origin_id
     * uses getOriginId.
     */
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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setOriginId(String origin_id) {
        this.origin_id = origin_id;
    }

    public String getOriginId() {
        return origin_id;
    }

    /**
     * Fields follow the methods. Because they are public, each becomes a map key after putAll()
     * and can also be written directly. An unset String becomes the entry "null" and an unset int
     * becomes "0".
     */
    public String phone;
    public int vcode;
    public String dviceid;
    public String deviceid;
    public String appversion;
    public String model;
    public String os;
    public String imei;
    public String suuid;
    public String channel;
    /**
     * datatype, vcode, role and source are ints, so their map values are decimal strings such as
     * "0".
     */
    public int datatype;
    public String cancel;
    public String maptype;
    public String lat;
    public String lng;
    public String city_id;
    public String sig;
    public String pixels;
    public String mac;
    public String cpu;
    public String android_id;
    public String networkType; //网络类型
    public String uuid;
    public int role;
    /**
     * source has no accessors; it is set only as a field but is still copied by putAll().
     */
    public int source;

    /**
     * Replaces TreeMap's map-style text with a field listing that omits origin_id and source, so
     * it does not show the map's contents.
     */
    @Override
    public String toString() {
        return "GetServerCodeParam{" +
                "phone='" + phone + '\'' +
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
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", city_id='" + city_id + '\'' +
                ", sig='" + sig + '\'' +
                ", pixels='" + pixels + '\'' +
                ", mac='" + mac + '\'' +
                ", cpu='" + cpu + '\'' +
                ", android_id='" + android_id + '\'' +
                ", networkType='" + networkType + '\'' +
                ", uuid='" + uuid + '\'' +
                ", role=" + role +
                '}';
    }
}
