/*
 * Host callback that opens the page a WebViewModelProxy describes.
 */
package com.didi.one.login.webview;

public interface WebViewListener {
    void callWebView(WebViewModelProxy model);
}
