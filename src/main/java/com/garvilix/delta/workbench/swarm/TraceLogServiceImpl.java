/*
 * Forwards each trace call unchanged to the matching OmegaSDK.trackEvent overload, so keys, labels
 * and parameter maps reach the analytics SDK as given.
 */
package com.garvilix.delta.workbench.swarm;

import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didichuxing.swarm.toolkit.TraceLogService;

import java.util.Map;

public class TraceLogServiceImpl implements TraceLogService {

    @Override
    public void trackEvent(String key) {
        OmegaSDK.trackEvent(key);
    }

    @Override
    public void trackEvent(String key, String label) {
        OmegaSDK.trackEvent(key, label);
    }

    @Override
    public void trackEvent(String key, String label, Map<String, Object> params) {
        OmegaSDK.trackEvent(key, label, params);
    }
}
