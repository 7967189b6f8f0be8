/*
 * Gson-mapped common-address response: @SerializedName binds the JSON keys errno and result to
 * these fields, so the Java names can change without changing the keys.
 */
package com.didi.sdk.address.address.net.entity;

import com.didi.sdk.address.address.entity.CommonAddress;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Common-address response: the user's home and company addresses.
 */
public class RpcCommonAddress implements Serializable {

    @SerializedName("errno")
    public int errno;

    /**
     * Filled from the JSON array under result; null if the response has no such key.
     */
    @SerializedName("result")
    public ArrayList<CommonAddress> commonAddresses;

    @Override
    public String toString() {
        return "RpcCommonAddress{errno=" + errno + ", commonAddresses=" + commonAddresses + '}';
    }
}
