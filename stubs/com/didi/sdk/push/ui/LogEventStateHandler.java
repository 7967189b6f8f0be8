// Stand-in for the maker's push SDK: keeps the last push connection events for the push check screen.
package com.didi.sdk.push.ui;

import com.didi.sdk.push.log.LogEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogEventStateHandler implements LogEventListener {
    private static final List<String> EVENTS = new ArrayList<>();

    @Override
    public void onLogEvent(String event, Map<String, Object> attrs) {
        synchronized (EVENTS) {
            EVENTS.add(event + " " + attrs);
            if (EVENTS.size() > 50) {
                EVENTS.remove(0);
            }
        }
    }

    public static List<String> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
