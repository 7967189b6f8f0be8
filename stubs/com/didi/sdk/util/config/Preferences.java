// Stand-in for the maker's older base-SDK preferences, the legacy login data that LoginStore migrates once. No
// app of this build writes that legacy data, so it starts empty and lives in memory.
package com.didi.sdk.util.config;

public class Preferences {
    private static final Preferences INSTANCE = new Preferences();

    private String token = "";
    private String psngrId = "";
    private String phone = "";
    private String tToken = "";
    private long tTokenLastTime;

    public static Preferences getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPsngrId() {
        return psngrId;
    }

    public void setPsngrId(String psngrId) {
        this.psngrId = psngrId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTToken() {
        return tToken;
    }

    public void setTToken(String tToken) {
        this.tToken = tToken;
    }

    public long getTTokenLastTime() {
        return tTokenLastTime;
    }

    public void setTTokenLastTime(long tTokenLastTime) {
        this.tTokenLastTime = tTokenLastTime;
    }
}
