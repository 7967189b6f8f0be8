/*
 * Static pass-through to OmegaSDK for global key-values, event tracking and error tracking, so
 * callers never reference the SDK directly.
 */
package com.garvilix.delta.workbench.util;

import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.Map;

public class DidiStatistics {
    public static void setGlobalKV(String key, Object value) {
        OmegaSDK.putGlobalKV(key, value);
    }

    public static void onEvent(String eventId) {
        OmegaSDK.trackEvent(eventId);
    }

    public static void onEvent(String eventId, String eventDescription) {
        OmegaSDK.trackEvent(eventId, eventDescription);
    }

    public static void onEvent(String eventId, String eventDescription, Map<String, Object> KVs) {
        OmegaSDK.trackEvent(eventId, eventDescription, KVs);
    }

    public static void onError(String errorID, Throwable t) {
        OmegaSDK.trackError(errorID, t);
    }

    /**
     * Same as the two-argument form, with an empty string as the error id.
     */
    public static void onError(Throwable t) {
        OmegaSDK.trackError("", t);
    }

}
