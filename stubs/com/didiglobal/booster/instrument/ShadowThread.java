// Stand-in for the thread-renaming instrument of the Booster build tool: the names it gives start with a
// zero-width space marker followed by the calling class; this hands on to plain java.lang.Thread.
package com.didiglobal.booster.instrument;

public final class ShadowThread {

    private static final String MARK = "\u200b";

    private ShadowThread() {
    }

    /** Keeps a name the caller chose and appends the class marker when none was given. */
    public static String makeThreadName(final String name, final String prefix) {
        if (name == null) {
            return prefix;
        }
        return name.startsWith(MARK) ? name : prefix + "#" + name;
    }

    public static Thread setThreadName(final Thread t, final String prefix) {
        t.setName(makeThreadName(t.getName(), prefix));
        return t;
    }

    public static Thread newThread(final Runnable target, final String prefix) {
        return new Thread(target, prefix);
    }
}
