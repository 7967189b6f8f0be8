package com.didi.one.login.model;

import java.io.Serializable;

/**
 * Asks for a temporary ticket in exchange for the login ticket.
 */
public class GetTmpTokenParam implements Serializable {
    private String ticket;
    private String appid;

    public GetTmpTokenParam(String ticket, String appid) {
        this.ticket = ticket;
        this.appid = appid;
    }
}
