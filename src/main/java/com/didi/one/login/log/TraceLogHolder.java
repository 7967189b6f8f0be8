/*
 * Lazily created singleton holding one TraceLogListener. The holder class builds the instance on
 * the first getInstance call, and the listener stays null until set, with each set replacing the
 * last.
 */
package com.didi.one.login.log;

public class TraceLogHolder {

    private static class SingletonHolder {
        private static final TraceLogHolder INSTANCE = new TraceLogHolder();
    }

    private TraceLogHolder() {
    }

    public static final TraceLogHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TraceLogListener logListener;

    public TraceLogListener getLogListener() {
        return logListener;
    }

    public void setLogListener(TraceLogListener listener) {
        this.logListener = listener;
    }
}
