package com.didi.one.login.param;

import java.io.Serializable;

/**
 * What the host hands the driver login screen.
 */
public class DriverLoginParam implements Serializable {
    public String lat;
    public String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
