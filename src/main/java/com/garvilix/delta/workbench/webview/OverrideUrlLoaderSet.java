package com.garvilix.delta.workbench.webview;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The url overriders of one page, asked in the order added; the first that takes the url wins.
 */
public class OverrideUrlLoaderSet {
    private final List<OverrideUrlLoader> mLoaders = new ArrayList<>();

    public void addOverrideUrlLoader(OverrideUrlLoader loader) {
        if (loader != null && !mLoaders.contains(loader)) {
            mLoaders.add(loader);
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        for (OverrideUrlLoader loader : mLoaders) {
            if (loader.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
        }
        return false;
    }
}
