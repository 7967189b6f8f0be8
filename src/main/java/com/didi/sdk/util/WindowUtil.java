/*
 * Caches the display's width and height in pixels and its density when init runs; nothing
 * refreshes them, so a later rotation leaves the old values.
 */
package com.didi.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size read once at start-up.
 */
public final class WindowUtil {

    /**
     * Width and height are 0 until init runs.
     */
    private static int sWidth;
    private static int sHeight;
    /**
     * 1 until init runs, so dp-to-px math before then returns unscaled values.
     */
    private static float sDensity = 1f;

    private WindowUtil() {
    }

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        sWidth = dm.widthPixels;
        sHeight = dm.heightPixels;
        sDensity = dm.density;
    }

    public static int getScreenWidth() {
        return sWidth;
    }

    public static int getScreenHeight() {
        return sHeight;
    }

    public static float getDensity() {
        return sDensity;
    }
}
