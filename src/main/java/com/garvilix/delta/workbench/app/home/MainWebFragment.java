package com.garvilix.delta.workbench.app.home;

import com.garvilix.delta.workbench.webview.WebFragment;

/**
 * Home page shown as a web page: the web container loads the "web_view_url" argument; back goes back in the page
 * history first.
 */
public class MainWebFragment extends WebFragment {

    @Override
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }
}
