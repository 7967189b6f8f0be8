/*
 * Receives each login trace line as one string, already prefixed with a tab by TraceUtil.
 */
package com.didi.one.login.log;

public interface TraceLogListener {
    void onLog(String log);
}
