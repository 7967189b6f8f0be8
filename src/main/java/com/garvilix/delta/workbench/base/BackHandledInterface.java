/*
 * Lets a fragment register with its host as first back-press handler.
 */
package com.garvilix.delta.workbench.base;

public interface BackHandledInterface {
    void setSelectedFragment(BaseFragment selectedFragment);
}
