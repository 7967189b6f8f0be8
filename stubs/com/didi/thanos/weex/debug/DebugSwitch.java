// Stand-in for the maker's Thanos (Weex) page engine: a view that switches the engine's debug mode on each click.
package com.didi.thanos.weex.debug;

import android.view.View;

public final class DebugSwitch {

    private DebugSwitch() {
    }

    public static void attachView(View view) {
        view.setOnClickListener(v -> DebugProperties.setDebug(v.getContext(), !DebugProperties.isDebug(v.getContext())));
    }
}
