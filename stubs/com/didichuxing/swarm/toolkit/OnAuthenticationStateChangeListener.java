// Stand-in for the maker's Swarm plugin SDK (OSGi toolkit services): login state listener.
package com.didichuxing.swarm.toolkit;

public interface OnAuthenticationStateChangeListener {
    void onAuthenticationStateChanged(AuthenticationChangeEvent event);
}
