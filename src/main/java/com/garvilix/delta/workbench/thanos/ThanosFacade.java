/*
 * On logout, removes the blueWhaleSelectedOrg key from the Weex default storage without waiting
 * for a result listener.
 */
package com.garvilix.delta.workbench.thanos;

import android.content.Context;

import com.taobao.weex.appfram.storage.DefaultWXStorage;

public class ThanosFacade {
    private ThanosFacade() {
    }

    public static void onLogout(Context context) {
        DefaultWXStorage storage = new DefaultWXStorage(context);
        storage.removeItem("blueWhaleSelectedOrg", null);
    }
}
