// Stand-in for the maker's Swarm plugin SDK (OSGi toolkit services): city listener.
package com.didichuxing.swarm.toolkit;

public interface OnCityChangeListener {
    void onCityChanged(String cityId);
}
