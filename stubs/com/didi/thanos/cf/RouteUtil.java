// Stand-in for the maker's Thanos (Weex) page engine: opens a url in the page activity (engine pages and web pages alike on this host).
package com.didi.thanos.cf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.didi.thanos.weex.ThanosActivity;

public final class RouteUtil {

    private RouteUtil() {
    }

    public static void jump(Context context, String url) {
        Intent intent = new Intent(context, ThanosActivity.class);
        intent.putExtra(ThanosActivity.EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
