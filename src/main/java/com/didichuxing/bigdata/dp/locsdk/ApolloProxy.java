/*
 * Reads the location SDK's remote switches from Apollo toggles and stores no values itself, so
 * each call returns whatever the toggle reports at that moment. Parameter reads go through one
 * helper that falls back to a default when the toggle is off or has no experiment.
 */
package com.didichuxing.bigdata.dp.locsdk;

import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IToggle;

import java.util.HashSet;
import java.util.Set;

/**
 * The location SDK's remote switches, read from Apollo toggles.
 */
public class ApolloProxy {
    /**
     * Eagerly built singleton with no fields, so getInstance only gives access to the instance
     * methods.
     */
    private static final ApolloProxy INSTANCE = new ApolloProxy();

    public static ApolloProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Toggle "locsdk_use_new_impl": the v3 implementation.
     */
    public static boolean useNewLocationSDKImpl() {
        return Apollo.getToggle("locsdk_use_new_impl").allow();
    }

    /**
     * Returns def when the toggle is off or carries no experiment, otherwise the experiment's
     * value for key with def passed along; the type of def fixes V, so the int default 10000 below
     * makes the result an Integer.
     */
    private static <V> V param(String toggle, String key, V def) {
        IToggle t = Apollo.getToggle(toggle);
        if (!t.allow() || t.getExperiment() == null) {
            return def;
        }
        return t.getExperiment().getParam(key, def);
    }

    public long getGlobalDIDINLPReplacementStrategyMinDuration() {
        // The Integer result is widened with longValue; with the toggle off the result is 10000.
        return param("locsdk_global_nlp_replacement", "min_duration", 10000).longValue();
    }

    /**
     * BSSIDs (lower case, no colons) where the DIDI network fix may replace GPS.
     */
    public Set<String> getGlobalDIDINLPReplacementStrategyWifiList() {
        Set<String> set = new HashSet<>();
        // The list is one comma-separated string: "AA:BB:CC:DD:EE:FF, ,x" yields {"aabbccddeeff",
        // "x"}, with blank pieces skipped, spaces trimmed, colons removed and letters lowered; the
        // default "" splits into one empty piece that the blank check drops, giving an empty set.
        for (String s : param("locsdk_global_nlp_replacement", "wifi_list", "").split(",")) {
            if (!s.trim().isEmpty()) {
                set.add(s.trim().replace(":", "").toLowerCase());
            }
        }
        return set;
    }

    public boolean isGlobalDIDINLPReplacementStrategyCheckBearing() {
        // Only the exact value 1 turns the bearing check on; the default 0 applies when the toggle
        // is off.
        return param("locsdk_global_nlp_replacement", "check_bearing", 0) == 1;
    }

    public boolean enableInertialVDRAsNormal() {
        return Apollo.getToggle("locsdk_inertial_as_normal").allow();
    }

    public int getNaviCollectionGroup() {
        return param("locsdk_navi_collection", "group", 0);
    }

    public boolean getNaviOpenEvaluation() {
        return Apollo.getToggle("locsdk_navi_evaluation").allow();
    }
}
