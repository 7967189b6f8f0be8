package com.didi.security.gps;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fake-location checks that need no native hook.
 */
class StaticChecker {
    private static final List<String> SYSTEM_PROVIDERS = Arrays.asList(
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER, "fused");

    /**
     * A fix is fake when the system marks it as mock or it comes from a provider the system does
     * not have.
     */
    static boolean isF(Location location) {
        return location.isFromMockProvider() || !SYSTEM_PROVIDERS.contains(location.getProvider());
    }

    /**
     * Facts about the device that the report carries.
     */
    static Map<String, Object> log() {
        Map<String, Object> params = new HashMap<>();
        params.put("sdk", Build.VERSION.SDK_INT);
        params.put("model", Build.MODEL);
        params.put("fingerprint", Build.FINGERPRINT);
        return params;
    }

    /**
     * True when the manager lists a provider that is not a system one (a test provider).
     */
    static boolean nativeTestProvider(LocationManager locationManager) {
        try {
            for (String p : locationManager.getAllProviders()) {
                if (!SYSTEM_PROVIDERS.contains(p)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * The native cast check needs the hook library; without it nothing is detected.
     */
    static boolean nativeCAST() {
        return false;
    }
}
