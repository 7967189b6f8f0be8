/*
 * Carries a phone number and an int role; role stays 0 unless set.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class GetServerCode4Test implements Serializable {
    private String phone;
    private int role;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
