// Stand-in for the maker's logging SDK (com.didi.sdk.logging): loggers that write to android.util.Log.
package com.didi.sdk.logging;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public final class LoggerFactory {

    private static LoggerConfig sConfig;

    private LoggerFactory() {
    }

    public static void init2(Context context, LoggerConfig config) {
        sConfig = config;
    }

    public static LoggerConfig getConfig() {
        return sConfig;
    }

    public static Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getSimpleName());
    }

    public static Logger getLogger(String name) {
        return new AndroidLogger(name);
    }

    private static final class AndroidLogger implements Logger {
        private final String tag;

        AndroidLogger(String tag) {
            this.tag = tag.length() > 23 ? tag.substring(0, 23) : tag;
        }

        private static String format(String msg, Object... args) {
            return args == null || args.length == 0 ? msg : msg + " " + Arrays.toString(args);
        }

        @Override public void debug(String msg, Object... args) { Log.d(tag, format(msg, args)); }
        @Override public void debug(String msg, Throwable t) { Log.d(tag, msg, t); }
        @Override public void info(String msg, Object... args) { Log.i(tag, format(msg, args)); }
        @Override public void info(String msg, Throwable t) { Log.i(tag, msg, t); }
        @Override public void warn(String msg, Object... args) { Log.w(tag, format(msg, args)); }
        @Override public void warn(String msg, Throwable t) { Log.w(tag, msg, t); }
        @Override public void error(String msg, Object... args) { Log.e(tag, format(msg, args)); }
        @Override public void error(String msg, Throwable t) { Log.e(tag, msg, t); }
        @Override public void debugEvent(String event, Object... args) { Log.d(tag, format(event, args)); }
        @Override public void debugEvent(String event, Map<?, ?> attrs) { Log.d(tag, event + " " + attrs); }
        @Override public void infoEvent(String event, Object... args) { Log.i(tag, format(event, args)); }
        @Override public void infoEvent(String event, Map<?, ?> attrs) { Log.i(tag, event + " " + attrs); }
        @Override public void errorEvent(String event, Object... args) { Log.e(tag, format(event, args)); }
        @Override public void errorEvent(String event, Map<?, ?> attrs) { Log.e(tag, event + " " + attrs); }
    }
}
