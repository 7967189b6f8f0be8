// Stand-in for the maker's Omega analytics SDK: one analytics event and its attributes.
package com.didichuxing.omega.sdk.common.record;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {

    private final String eventId;
    private final Map<String, Object> attrs = new LinkedHashMap<>();

    public Event(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void putAttr(String key, Object value) {
        attrs.put(key, value);
    }

    public void putNetType() {
        attrs.put("net_type", "unknown");
    }

    public void putMemInfo() {
        Runtime runtime = Runtime.getRuntime();
        attrs.put("mem_total", runtime.totalMemory());
        attrs.put("mem_free", runtime.freeMemory());
    }

    public void putBatteryInfo() {
        attrs.put("battery", "unknown");
    }

    @Override
    public String toString() {
        return eventId + " " + attrs;
    }
}
