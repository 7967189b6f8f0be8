// Stand-in for the maker's feature-toggle SDK (Apollo): a toggle-usage log entry handed to the host (key/value pairs).
package com.didichuxing.apollo.sdk.log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ApolloLog {
    private final Map<String, String> entries = new LinkedHashMap<>();

    public ApolloLog put(String key, String value) {
        entries.put(key, value);
        return this;
    }

    public Set<Map.Entry<String, String>> getLogEntrySet() {
        return entries.entrySet();
    }
}
