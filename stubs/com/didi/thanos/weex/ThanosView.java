// Stand-in for the maker's Thanos (Weex) page engine: a page view; with no JS engine on this host it loads the page url
// in a WebView and shows the url over it.
package com.didi.thanos.weex;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stacks a centred TextView over a WebView; initialize builds both views only once. loadUrl loads
 * the url in the WebView and shows it as text, and does nothing when the url is null. Resume,
 * pause and destroy reach the WebView; the other lifecycle calls do nothing.
 */
public class ThanosView extends FrameLayout {

    private String url;
    private String remoteUrl;
    private WebView webView;
    private TextView urlView;

    public ThanosView(Context context, String url) {
        super(context);
        this.url = url;
    }

    public void initialize() {
        if (webView == null) {
            webView = new WebView(getContext());
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            urlView = new TextView(getContext());
            urlView.setGravity(Gravity.CENTER);
            addView(urlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl() {
        initialize();
        if (url != null) {
            webView.loadUrl(url);
            urlView.setText(url);
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
