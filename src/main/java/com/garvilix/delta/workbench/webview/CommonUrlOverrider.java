package com.garvilix.delta.workbench.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.didi.drouter.api.DRouter;

/**
 * Urls a web page can't show itself: the app's own routes (blueking://) go to the router, other non-web schemes
 * (tel:, sms:, mailto:, market:...) to the app that handles them. http, https, file and javascript urls stay in the
 * page.
 */
public class CommonUrlOverrider implements OverrideUrlLoader {
    private static final String APP_SCHEME = "blueking";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        switch (scheme) {
            case "":
            case "http":
            case "https":
            case "file":
            case "about":
            case "javascript":
                return false;
            case APP_SCHEME:
                DRouter.build(url).start(view.getContext());
                return true;
            default:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // no app takes the scheme: the page stays as it is
                }
                return true;
        }
    }
}
