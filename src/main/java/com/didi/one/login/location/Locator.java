package com.didi.one.login.location;

import java.io.Serializable;

/**
 * Gives the host's current position to the change-phone flow.
 */
public interface Locator extends Serializable {
    GeoInfo getGeoInfo();
}
