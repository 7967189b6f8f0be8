/*
 * Public fields for confirming a number change; force is a string, not a boolean.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class PostChangePhoneNumberVerify implements Serializable {
    public String code;
    public String oldCell;
    public String newCell;
    public String ticket;
    public String force;
}
