// Stand-in for the maker's simple log SDK (com.didi.sdk.log): static helpers over android.util.Log.
package com.didi.sdk.log;

import android.util.Log;

public final class Logger {

    private static final Settings SETTINGS = new Settings();

    private Logger() {
    }

    public static Settings init(String tag) {
        SETTINGS.tag = tag;
        return SETTINGS;
    }

    public static void d(String msg) {
        if (SETTINGS.level == LogLevel.FULL) {
            Log.d(SETTINGS.tag, msg);
        }
    }

    public static void e(String msg) {
        if (SETTINGS.level == LogLevel.FULL) {
            Log.e(SETTINGS.tag, msg);
        }
    }

    public static void easylog(String tag, String msg) {
        if (SETTINGS.level == LogLevel.FULL) {
            Log.i(tag, msg);
        }
    }

    public static Printer t(String tag) {
        return new Printer(tag);
    }

    public static final class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void normalLog(String msg) {
            easylog(tag, msg);
        }
    }

    public static final class Settings {
        String tag = "Logger";
        int methodCount = 2;
        boolean showThreadInfo = true;
        LogLevel level = LogLevel.FULL;

        public Settings setMethodCount(int count) {
            methodCount = count;
            return this;
        }

        public Settings hideThreadInfo() {
            showThreadInfo = false;
            return this;
        }

        public Settings setLogLevel(LogLevel logLevel) {
            level = logLevel;
            return this;
        }
    }
}
