/*
 * Sends a store-hosted upgrade to the store instead of downloading it: needToGooglePlay accepts a
 * market: url or any url containing the Google Play host, and toGooglePlay opens that url with a
 * view intent.
 */
package com.didichuxing.upgrade.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Upgrades whose url points at Google Play open the store page instead of downloading.
 */
public final class GoogleUtils {

    private static final String PLAY_HOST = "play.google.com";

    private GoogleUtils() {
    }

    public static boolean needToGooglePlay(String url) {
        return url != null && (url.startsWith("market://") || url.contains(PLAY_HOST));
    }

    public static void toGooglePlay(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // This flag is needed when the context is not an activity.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
