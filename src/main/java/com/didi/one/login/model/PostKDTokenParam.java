/*
 * Five string fields, each with a setter and a getter, so values set here can be read back; unset
 * ones return null.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class PostKDTokenParam extends DTreeMap {
    /**
     * The setter and getter are named settTicket and gettTicket, built from the field name
     * tTicket.
     */
    private String tTicket;
    private String source;
    private String lat;
    private String lng;
    private String mob;

    public void settTicket(String tTicket) {
        this.tTicket = tTicket;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getMob() {
        return mob;
    }

    public String getSource() {
        return source;
    }

    public String gettTicket() {
        return tTicket;
    }
}
