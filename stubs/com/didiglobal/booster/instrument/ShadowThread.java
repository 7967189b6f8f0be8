// Stand-in for Booster's instrument helpers (normally injected by its bytecode transform): plain platform calls.
package com.didiglobal.booster.instrument;

public class ShadowThread {
    public static Thread newThread(Runnable runnable, String name) {
        return new Thread(runnable, name);
    }

    public static Thread setThreadName(Thread thread, String name) {
        thread.setName(name);
        return thread;
    }
}
