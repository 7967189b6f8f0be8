// Stand-in for the maker's H5 container engine (OneHybrid): base of a native module exported to pages; it keeps the
// container (web view and activity) the module was made for.
package com.didi.onehybrid;

import com.didi.onehybrid.container.HybridableContainer;

public class BaseHybridModule {
    protected final HybridableContainer mHybridContainer;

    public BaseHybridModule(HybridableContainer container) {
        mHybridContainer = container;
    }
}
