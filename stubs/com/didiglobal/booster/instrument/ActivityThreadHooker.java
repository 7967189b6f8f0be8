// Stand-in for the ActivityThread hook of the Booster build tool: wraps the main thread's handler callback so
// that exceptions thrown by system messages of the ignored packages are swallowed. Nothing else is changed.
package com.didiglobal.booster.instrument;

import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ActivityThreadHooker {

    private static volatile boolean hooked;

    private ActivityThreadHooker() {
    }

    public static void hook(final String ignorePackages) {
        if (hooked || ignorePackages == null || ignorePackages.trim().isEmpty()) {
            // nothing to ignore: the main thread's handler stays as it is
            return;
        }
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Method current = at.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Object thread = current.invoke(null);
            if (thread == null) {
                return;
            }
            Field mH = at.getDeclaredField("mH");
            mH.setAccessible(true);
            final Handler handler = (Handler) mH.get(thread);
            Field cb = Handler.class.getDeclaredField("mCallback");
            cb.setAccessible(true);
            final Handler.Callback original = (Handler.Callback) cb.get(handler);
            final String[] packages = ignorePackages.split(",");
            cb.set(handler, (Handler.Callback) (Message msg) -> {
                try {
                    if (original != null && original.handleMessage(msg)) {
                        return true;
                    }
                    handler.handleMessage(msg);
                    return true;
                } catch (RuntimeException e) {
                    for (StackTraceElement element : e.getStackTrace()) {
                        for (String p : packages) {
                            if (element.getClassName().startsWith(p.trim())) {
                                return true;
                            }
                        }
                    }
                    throw e;
                }
            });
            hooked = true;
        } catch (Throwable ignored) {
        }
    }
}
