// Stand-in for the maker's Swarm plugin SDK (OSGi toolkit services): location listener.
package com.didichuxing.swarm.toolkit;

public interface OnLocationChangeListener {
    void onLocationChanged(LocationChangeEvent event);
}
