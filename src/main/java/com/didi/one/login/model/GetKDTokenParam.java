/*
 * Holds the eleven string fields of a token request, each with a setter and a matching getter, so
 * values written once can be read back later. Every field is a String, including the timestamp, so
 * the caller must format any number before setting it. Unset fields read back as null.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class GetKDTokenParam extends DTreeMap {
    private String api;
    private String apiVersion;
    private String appKey;
    private String appVersion;
    private String mobileType;
    private String osType;
    private String osVersion;
    /**
     * Kept as text, so a caller holding a long must convert it first; for example 42L becomes
     * "42".
     */
    private String timestamp;
    private String ttid;
    private String hwId;
    private String sign;

    public void setApi(String api) {
        this.api = api;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    public void setHwId(String hwId) {
        this.hwId = hwId;
    }

    /**
     * The setter only stores the value, and no field here is derived from another, so sign holds
     * exactly what was passed in.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getApi() {
        return api;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getHwId() {
        return hwId;
    }

    public String getMobileType() {
        return mobileType;
    }

    public String getOsType() {
        return osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTtid() {
        return ttid;
    }

    public String getSign() {
        return sign;
    }
}
