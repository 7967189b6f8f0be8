/*
 * Plain carrier handed to WebViewListener.callWebView: the activity, title and url start null, and
 * each setter stores its value unchecked. Because it holds an Activity, it keeps that screen
 * reachable for as long as the proxy lives.
 */
package com.didi.one.login.webview;

import android.app.Activity;

/**
 * A web page the login screens ask the host to open.
 */
public class WebViewModelProxy {
    private Activity activity;
    private String title;
    private String url;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
