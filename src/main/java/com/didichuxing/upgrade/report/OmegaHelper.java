/*
 * Process-wide singleton that forwards upgrade event ids, with or without a parameter map,
 * straight to OmegaSDK.trackEvent.
 */
package com.didichuxing.upgrade.report;

import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.Map;

/**
 * Sends the upgrade SDK's events to Omega.
 */
public final class OmegaHelper {

    private static final OmegaHelper INSTANCE = new OmegaHelper();

    private OmegaHelper() {
    }

    public static OmegaHelper getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String eventId) {
        OmegaSDK.trackEvent(eventId);
    }

    public void trackEvent(String eventId, Map<String, Object> params) {
        OmegaSDK.trackEvent(eventId, params);
    }
}
