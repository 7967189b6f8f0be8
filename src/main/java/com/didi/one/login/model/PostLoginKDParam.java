/*
 * Five string fields with setters. Getters exist for all but ticket, so a ticket set here is not
 * readable through this class.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class PostLoginKDParam extends DTreeMap {
    /**
     * Every field is a string and reads null until its setter runs.
     */
    private String nickName;
    private String mob;
    private String ticket;
    private String lat;
    private String lng;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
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

    public String getNickName() {
        return nickName;
    }
}
