/*
 * Turns ApolloLog and ApolloErrorLog objects into analytics events, choosing the handler by
 * runtime type in transmit(Object). Any other object is dropped without a report.
 */
package com.garvilix.delta.workbench.swarm;

import com.didichuxing.apollo.sdk.log.ApolloErrorLog;
import com.didichuxing.apollo.sdk.log.ApolloLog;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didichuxing.swarm.toolkit.TransmissionService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TransmissionServiceImpl implements TransmissionService {
    @Override
    public void transmit(Object data) {
        // instanceof is false for null, so null input falls through both branches and nothing is
        // sent.
        if (data instanceof ApolloLog) {
            transmit((ApolloLog) data);
        } else if (data instanceof ApolloErrorLog) {
            transmit((ApolloErrorLog) data);
        }
    }

    void transmit(ApolloLog log) {
        // Entries are copied into a fresh Object-valued map for trackEvent; a null or empty entry
        // set still sends an "apollo_log" event with no params and an empty label.
        Map<String, Object> params = new HashMap<>();
        Set<Map.Entry<String, String>> logEntrySet = log.getLogEntrySet();
        if (logEntrySet != null && !logEntrySet.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = logEntrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> logEntry = iterator.next();
                params.put(logEntry.getKey(), logEntry.getValue());
            }
        }
        OmegaSDK.trackEvent("apollo_log", "", params);
    }

    void transmit(ApolloErrorLog log) {
        String key = log.getLogKey();
        String value = log.getErrorMsg();
        // Key and message must both be non-null; a null error message, for example, means no event
        // is sent.
        if (key != null && value != null) {
            Map<String, Object> params = new HashMap<>();
            params.put(key, value);
            OmegaSDK.trackEvent("apollo_error", "", params);
        }
    }
}
