/*
 * Every public variant leads into one private show: info, error, completed and loading differ only
 * in name, and short or long chooses the Toast duration. Resource ids are turned into strings
 * first. A null context or empty text shows nothing, and a call from any thread other than the
 * main one is reposted to the main thread through UiThreadHandler.
 */
package com.didi.sdk.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts for info, error, completion and loading messages, each short or long.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    private static void show(Context context, CharSequence text, int duration) {
        // Null or empty input is dropped quietly instead of showing an empty toast.
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        // Compares loopers, so a background thread with its own looper is reposted too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // a toast needs a looper: one asked for on a worker thread is shown on the main thread
            UiThreadHandler.post(() -> show(context, text, duration));
            // Without this return the toast would also be made here, off the main thread.
            return;
        }
        // The application context keeps a shown toast from holding the caller's Activity.
        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, text, duration).show();
    }

    private static void show(Context context, int resId, int duration) {
        if (context != null) {
            // getString throws Resources.NotFoundException for an unknown id, before any threading
            // check.
            show(context, context.getString(resId), duration);
        }
    }

    public static void showShortInfo(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShortInfo(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showShortError(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShortError(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showShortCompleted(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShortCompleted(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Loading has only a short, string-based variant.
     */
    public static void showShortLoading(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongInfo(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongInfo(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLongError(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongError(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLongCompleteMessage(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongCompleteMessage(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }
}
