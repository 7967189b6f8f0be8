/*
 * Public pair of a phone number and a ticket, both null until assigned.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class PostCheckChangePhoneNumber implements Serializable {
    public String cell;
    public String ticket;
}
