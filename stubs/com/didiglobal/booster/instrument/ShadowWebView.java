// Stand-in for the WebView instrument of the Booster build tool: warms the WebView provider on the main looper.
package com.didiglobal.booster.instrument;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;

public final class ShadowWebView {

    private static volatile boolean preloaded;

    private ShadowWebView() {
    }

    public static void preloadWebView(final Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                WebSettings.getDefaultUserAgent(context);
            } catch (Throwable ignored) {
            }
            preloaded = true;
        });
    }

    public static boolean isPreloaded() {
        return preloaded;
    }
}
