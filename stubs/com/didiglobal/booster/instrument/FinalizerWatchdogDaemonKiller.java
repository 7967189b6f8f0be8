// Stand-in for the finalizer-watchdog instrument of the Booster build tool: stops the runtime's
// FinalizerWatchdogDaemon thread where one runs (ART only; on a JVM host there is none).
package com.didiglobal.booster.instrument;

public final class FinalizerWatchdogDaemonKiller {

    private FinalizerWatchdogDaemonKiller() {
    }

    public static void kill() {
        try {
            Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            java.lang.reflect.Field instance = clazz.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            Object daemon = instance.get(null);
            java.lang.reflect.Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(daemon);
        } catch (Throwable ignored) {
        }
    }
}
