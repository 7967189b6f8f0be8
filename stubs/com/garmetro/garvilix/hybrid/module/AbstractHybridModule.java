// Stand-in for the maker's hybrid framework module base: an H5 module whose container also has a native title bar.
package com.garmetro.garvilix.hybrid.module;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.container.HybridableContainer;
import com.garvilix.ui.titlebar.CommonTitleBar;

public abstract class AbstractHybridModule extends BaseHybridModule {

    /** A module container with a title bar. */
    public interface TitledContainer extends HybridableContainer {
        CommonTitleBar getTitleBar();
    }

    public AbstractHybridModule(HybridableContainer container) {
        super(container);
    }

    public TitledContainer getHybridContainer() {
        return (TitledContainer) mHybridContainer;
    }
}
