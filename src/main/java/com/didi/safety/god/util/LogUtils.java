/*
 * Static wrappers around android.util.Log with a default tag. Debug messages and stack-trace
 * printing happen only when DebugUtils.isDebug() is true, while info and error calls always log.
 * Each debug message gets the caller's class, method, file and line appended, found by walking the
 * current thread's stack.
 */
package com.didi.safety.god.util;

import android.util.Log;

import androidx.annotation.Nullable;

public class LogUtils {

    private static final String TAG = "SafetyGod";

    private LogUtils() {
    }

    private static String logWithMethodAndLine(String msg, StackTraceElement caller) {
        if (null == caller) {
            return msg;
        }

        String className = getSimpleClassName(caller.getClassName());
        String methodName = caller.getMethodName();
        int lineCode = caller.getLineNumber();
        return msg + " at " + className + '#' + methodName + " (" + caller.getFileName() + ":" + lineCode + ")  ";
    }

    /**
     * Keeps the text after the last dot, e.g. "a.b.Foo" gives "Foo"; with no dot lastIndexOf is
     * -1, so the whole name is kept, and nested classes keep "Outer$Inner".
     */
    private static String getSimpleClassName(String clsName) {
        return clsName.substring(clsName.lastIndexOf(".") + 1);
    }

    /**
     * Returns null when no non-LogUtils frame follows a LogUtils frame; logWithMethodAndLine then
     * returns the message unchanged.
     */
    @Nullable
    private static StackTraceElement getTargetStackTraceElement() {
        StackTraceElement targetStackTrace = null;
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();

        boolean shouldTrace = false;
        // Returns the first frame after a run of LogUtils frames, e.g. [getStackTrace,
        // getTargetStackTraceElement, d(tag,msg), d(msg), Caller.foo] yields Caller.foo; leading
        // Thread frames are skipped because shouldTrace is still false.
        for (StackTraceElement trace : traces) {
            boolean isLogMethod = trace.getClassName().equals(LogUtils.class.getName());
            if (shouldTrace && !isLogMethod) {
                targetStackTrace = trace;
                break;
            }
            shouldTrace = isLogMethod;
        }
        return targetStackTrace;
    }

    public static void d(String tag, String msg) {
        if (!DebugUtils.isDebug()) {
            return;
        }
        msg = logWithMethodAndLine(msg, getTargetStackTraceElement());
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        e(TAG, msg, tr);
    }

    public static void logStackTrace(Throwable e) {
        if (!DebugUtils.isDebug() || e == null) {
            return;
        }

        e.printStackTrace();
    }
}
