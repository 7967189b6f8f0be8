/*
 * Country entries carrying a numeric code, read through getLocCountry (86 or 1).
 */
package com.didi.one.login.globalization;

public enum LocCountry {
    CHINA(86),
    USA(1);

    private int locCountry;

    LocCountry(int country) {
        locCountry = country;
    }

    public int getLocCountry() {
        return locCountry;
    }
}
