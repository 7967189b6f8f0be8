// Stand-in for the maker's common interface library: status-bar colour and light/dark icons.
package com.didi.commoninterfacelib.statuslightning;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

public final class StatusBarLightingCompat {

    private static ILightnightLogging sLogging;

    private StatusBarLightingCompat() {
    }

    public static void setLightningLogging(ILightnightLogging logging) {
        sLogging = logging;
    }

    /** Light status bar (dark icons) or not, keeping the bar colour. */
    public static void setStatusBarBgLightning(Activity activity, boolean light) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
        if (sLogging != null) {
            sLogging.log("StatusBarLightingCompat", activity.getClass().getSimpleName() + " light=" + light);
        }
    }

    public static void setStatusBarBgLightning(Activity activity, boolean light, int color) {
        activity.getWindow().setStatusBarColor(color);
        setStatusBarBgLightning(activity, light);
    }
}
