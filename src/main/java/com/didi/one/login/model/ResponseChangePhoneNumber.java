/*
 * Public int errno and error text; errno reads 0 until filled in.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class ResponseChangePhoneNumber implements Serializable {
    public int errno;
    public String error;
}
