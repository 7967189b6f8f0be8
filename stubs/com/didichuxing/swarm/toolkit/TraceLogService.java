// Stand-in for the maker's Swarm plugin SDK (OSGi toolkit services): event tracking service.
package com.didichuxing.swarm.toolkit;

import java.util.Map;

public interface TraceLogService {
    void trackEvent(String key);

    void trackEvent(String key, String label);

    void trackEvent(String key, String label, Map<String, Object> params);
}
