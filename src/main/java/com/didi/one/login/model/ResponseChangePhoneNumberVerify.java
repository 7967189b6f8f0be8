/*
 * Same two public fields as ResponseChangePhoneNumber, kept as a separate type.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class ResponseChangePhoneNumberVerify implements Serializable {
    public int errno;
    public String error;
}
