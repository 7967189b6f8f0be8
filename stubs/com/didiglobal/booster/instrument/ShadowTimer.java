// Stand-in for Booster's instrument helpers (normally injected by its bytecode transform): plain platform calls.
package com.didiglobal.booster.instrument;

import java.util.Timer;

public class ShadowTimer {
    public static Timer newTimer(boolean isDaemon, String name) {
        return new Timer(name, isDaemon);
    }
}
