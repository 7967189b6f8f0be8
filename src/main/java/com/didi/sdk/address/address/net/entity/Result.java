/*
 * Defines the success code, zero, that response errno values are compared against.
 */
package com.didi.sdk.address.address.net.entity;

public class Result {

    public static final int OK = 0;

}
