// Stand-in for the maker's debug panel SDK (DoKit, RPC variant): install keeps the host's kits (each gets onAppInit), the panel lists them and a click runs one.
package com.didichuxing.doraemonkit;

import android.app.Application;
import android.content.Context;

import com.didichuxing.doraemonkit.kit.AbstractKit;
import com.didichuxing.doraemonkit.kit.webdoor.WebDoorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DoraemonKitRpc {

    private static final List<AbstractKit> sKits = new ArrayList<>();
    private static String sProductId;

    private DoraemonKitRpc() {
    }

    public static void install(Application app, List<AbstractKit> kits, String productId) {
        sProductId = productId;
        sKits.clear();
        if (kits != null) {
            sKits.addAll(kits);
            for (AbstractKit kit : kits) {
                kit.onAppInit(app);
            }
        }
    }

    public static List<AbstractKit> getKits() {
        return Collections.unmodifiableList(sKits);
    }

    public static void click(Context context, int index) {
        sKits.get(index).onClick(context);
    }

    public static void setWebDoorCallback(WebDoorManager.WebDoorCallback callback) {
        WebDoorManager.setWebDoorCallback(callback);
    }
}
