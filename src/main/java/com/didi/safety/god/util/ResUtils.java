/*
 * Converts dp to pixels by the system screen density, rounded: 10 dp at 2.75 gives 28.
 */
package com.didi.safety.god.util;

import android.content.res.Resources;

public class ResUtils {

    private ResUtils() {
    }

    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
