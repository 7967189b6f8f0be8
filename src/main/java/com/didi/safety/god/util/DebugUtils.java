package com.didi.safety.god.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.didi.safety.god.manager.SafetyGod;

public class DebugUtils {

    private DebugUtils() {
    }

    /**
     * True when the host app is a debuggable build.
     */
    public static boolean isDebug() {
        Application app = SafetyGod.getApplication();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
