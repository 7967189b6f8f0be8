/*
 * Contract for the pluggable network helper, which RentalModulePlugin loads through ServiceLoader;
 * request reports its outcome to the given listener.
 */
package com.garvilix.delta.workbench.flutter.generator;

import com.garvilix.delta.workbench.net.impl.IResponseListener;

import java.util.HashMap;
import java.util.Map;

public interface NetParamGenerator {

    String getBaseUrl();

    void request(String serviceName, String path, String method, Map<String, Object> param, boolean isJsonBody, IResponseListener listener);

    Map<String, String> getCommonParams(boolean toDidi);

    String generateSig(Map<String, String> commonParam);

    void traceEvent(String eventId, String content);

    /**
     * Defaults to null, so implementations need not override it.
     */
    default HashMap<String, String> getHeader() {
        return null;
    }

}
