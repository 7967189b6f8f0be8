// Stand-in for the maker's H5 container engine (OneHybrid): receives UI actions sent by modules to the page host.
package com.didi.onehybrid.container;

public interface UpdateUIHandler {
    void updateUI(String action, Object... args);
}
