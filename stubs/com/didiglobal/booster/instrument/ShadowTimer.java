// Stand-in for the timer instrument of the Booster build tool: named java.util.Timer instances.
package com.didiglobal.booster.instrument;

import java.util.Timer;

public final class ShadowTimer {

    private ShadowTimer() {
    }

    public static Timer newTimer(final String name) {
        return new Timer(name);
    }

    public static Timer newTimer(final boolean isDaemon, final String name) {
        return new Timer(name, isDaemon);
    }
}
