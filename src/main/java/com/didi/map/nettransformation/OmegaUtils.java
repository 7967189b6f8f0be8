/*
 * Sends an Omega analytics event recording an https-to-http network transformation. It always
 * attaches the fixed SDK version and adds the version and URL only when they are non-null.
 */
package com.didi.map.nettransformation;

import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.Map;

/*package*/ class OmegaUtils {

    /*package*/ static void trackNetTransformHttps2http(String version, String url) {
        Map<String, Object> attr = new HashMap<>();
        attr.put("sdk_ver", "0.0.17");
        if (version != null) {
            attr.put("trans_ver", version);
        }
        if (url != null) {
            attr.put("trans_url", url);
        }
        OmegaSDK.trackEvent("net_transform_https2http", "", attr);
    }
}
