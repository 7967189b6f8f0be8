/*
 * Reply with an int errno, unlike ResponseInfo, whose errno is a string.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class ResponseCheckChangePhoneNumber implements Serializable {
    public int errno;
    public String error;
}
