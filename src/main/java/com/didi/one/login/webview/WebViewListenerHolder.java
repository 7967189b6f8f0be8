/*
 * One static slot for the whole process: it is null until set, and each set replaces the earlier
 * listener.
 */
package com.didi.one.login.webview;

/**
 * Holds the host's web page opener.
 */
public class WebViewListenerHolder {
    private static WebViewListener sListener;

    public static WebViewListener getListener() {
        return sListener;
    }

    public static void setListener(WebViewListener listener) {
        sListener = listener;
    }
}
