// Stand-in for the maker's push SDK: sends push connection events to Omega.
package com.didi.sdk.push;

import com.didi.sdk.push.log.LogEventListener;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.Map;

public class LogEventHandler implements LogEventListener {
    @Override
    public void onLogEvent(String event, Map<String, Object> attrs) {
        OmegaSDK.trackEvent(event, attrs);
    }
}
