// Stand-in for the maker's Thanos (Weex) page engine: the bundle environment (0 online, 1 pre, 2 test) kept in SharedPreferences.
package com.didi.thanos.weex.debug;

import android.content.Context;

/**
 * Keeps the env int and the debug flag in the private thanos_debug preferences; env defaults to 0
 * and debug to false.
 */
public final class DebugProperties {

    private static final String SP = "thanos_debug";

    private DebugProperties() {
    }

    public static int getEnv(Context context) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getInt("env", 0);
    }

    public static void setEnv(Context context, int env) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putInt("env", env).apply();
    }

    public static boolean isDebug(Context context) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getBoolean("debug", false);
    }

    static void setDebug(Context context, boolean debug) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putBoolean("debug", debug).apply();
    }
}
