package com.didi.one.login.log;

import android.util.Log;

/**
 * Trace lines of the login flow: to the host's listener when one is set, else to the log.
 */
public class TraceUtil {
    public static void addLogWithTab(String log) {
        TraceLogListener listener = TraceLogHolder.getInstance().getLogListener();
        if (listener != null) {
            listener.onLog("\t" + log);
        } else {
            Log.d("OneLogin", log);
        }
    }
}
