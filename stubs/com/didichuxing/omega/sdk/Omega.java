// Stand-in for the maker's Omega analytics SDK: the short entry point, handing on to OmegaSDK.
package com.didichuxing.omega.sdk;

import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.Map;

public final class Omega {

    private Omega() {
    }

    public static void trackEvent(String eventId, Map<String, Object> attrs) {
        OmegaSDK.trackEvent(eventId, attrs);
    }
}
