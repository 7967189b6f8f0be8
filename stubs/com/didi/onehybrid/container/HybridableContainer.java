// Stand-in for the maker's H5 container engine (OneHybrid): what a native module sees of the page that holds it.
package com.didi.onehybrid.container;

import android.app.Activity;

public interface HybridableContainer {
    FusionWebView getWebView();

    Activity getActivity();
}
