/*
 * Lists the request types a NetParam can carry, each tied to a fixed integer code; lookups of
 * unknown codes fall back to POST.
 */
package com.garvilix.delta.workbench.net.impl;

public enum RequestType {

    /**
     * get
     */
    REQUEST_TYPE_GET(1),
    /**
     * GET DATA
     */
    REQUEST_TYPE_GET_DATA(2),

    REQUEST_TYPE_SIMPLE_GET_DATA(3),

    /**
     * post
     */
    REQUEST_TYPE_POST(4),


    REQUEST_TYPE_POST_FILE(5);

    private int mIntValue;

    RequestType(int value) {
        mIntValue = value;
    }

    /**
     * Linear scan over all constants; a code with no match, such as 9, returns REQUEST_TYPE_POST
     * rather than null.
     */
    public static RequestType mapIntToValue(final int intValue) {
        for (RequestType request : RequestType.values()) {
            if (intValue == request.getIntValue()) {
                return request;
            }
        }

        return getDefault();
    }

    public static RequestType getDefault() {
        return REQUEST_TYPE_POST;
    }

    public int getIntValue() {
        return mIntValue;
    }
}
