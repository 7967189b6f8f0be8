/*
 * Shared key strings for reading the error fields out of a reply.
 */
package com.didi.one.login.model;

public class NetConstant {
    public static final String ERROR_CODE = "errno";
    public static final String ERROR_MSG = "errmsg";
    public static final String ERROR = "error";
}
