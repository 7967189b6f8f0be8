// Stand-in for the maker's push SDK: events of the push connection.
package com.didi.sdk.push.log;

import java.util.Map;

public interface LogEventListener {
    void onLogEvent(String event, Map<String, Object> attrs);
}
