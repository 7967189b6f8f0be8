// Stand-in for the maker's logging SDK (com.didi.sdk.logging): a logger that writes to android.util.Log.
package com.didi.sdk.logging;

import java.util.Map;

public interface Logger {

    void debug(String msg, Object... args);

    void debug(String msg, Throwable t);

    void info(String msg, Object... args);

    void info(String msg, Throwable t);

    void warn(String msg, Object... args);

    void warn(String msg, Throwable t);

    void error(String msg, Object... args);

    void error(String msg, Throwable t);

    void debugEvent(String event, Object... args);

    void debugEvent(String event, Map<?, ?> attrs);

    void infoEvent(String event, Object... args);

    void infoEvent(String event, Map<?, ?> attrs);

    void errorEvent(String event, Object... args);

    void errorEvent(String event, Map<?, ?> attrs);
}
