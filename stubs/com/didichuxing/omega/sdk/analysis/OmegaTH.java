// Stand-in for the maker's analytics SDK (Omega): page-engine events, tagged with the engine version and
// the page's module, module version and url; they go to the Omega log like every event.
package com.didichuxing.omega.sdk.analysis;

import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.Map;

public class OmegaTH {
    private final Map<String, Object> tags = new HashMap<>();

    public OmegaTH(String version, String moduleId, String moduleVersion, String url) {
        tags.put("th_ver", version);
        tags.put("o_mi", moduleId);
        tags.put("o_mv", moduleVersion);
        tags.put("url", url);
    }

    public void trackEvent(String eventId, Map<String, Object> params) {
        Map<String, Object> all = new HashMap<>(tags);
        if (params != null) {
            all.putAll(params);
        }
        OmegaSDK.trackEvent(eventId, all);
    }

    public static void trackEngineInit(String version, Map<String, Object> params) {
        Map<String, Object> all = new HashMap<>();
        all.put("th_ver", version);
        if (params != null) {
            all.putAll(params);
        }
        OmegaSDK.trackEvent("OMGTHEngineInit", all);
    }
}
