/*
 * Builds API URLs by joining the domain from ApiUrlFactory with a path prefix and an endpoint, and
 * turns the debug environment code into a label.
 */
package com.garvilix.delta.workbench.thanos;

import com.didi.thanos.weex.debug.DebugProperties;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.net.ApiUrlFactory;

public class Link {
    public static String getHost() {
        return ApiUrlFactory.getApiDomain();
    }

    public static String getThanosEnv() {
        // Code 0 maps to OnLine and 1 maps to Pre; any other value falls back to Test.
        switch (DebugProperties.getEnv(BaseApplication.getAppContext())) {
            case 0:
                return "OnLine";
            case 1:
                return "Pre";
            default:
                return "Test";
        }
    }

    public static String getFullUrl(String apiPath, String partialApi) {
        return getHost() + apiPath + partialApi;
    }

    public static String getFullUrl(String partialApi) {
        // Plain concatenation with no slash handling: partialApi "/list" gives host +
        // "/mtn/merchant/list", so the caller supplies the leading slash.
        return getHost() + API_PATH.PATH_MERCHANT + partialApi;
    }

    public interface API_PATH {
        String PATH_MERCHANT = "/mtn/merchant";
        String PATH_STORAGE = "/mtn/storage";
    }
}
