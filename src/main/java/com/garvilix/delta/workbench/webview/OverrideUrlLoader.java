package com.garvilix.delta.workbench.webview;

import android.webkit.WebView;

/**
 * Takes over a url the page is about to open; true means the web view does not load it.
 */
public interface OverrideUrlLoader {
    boolean shouldOverrideUrlLoading(WebView view, String url);
}
