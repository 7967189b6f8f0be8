// Stand-in for the maker's Swarm plugin SDK (OSGi toolkit services): login state service.
package com.didichuxing.swarm.toolkit;

public interface AuthenticationService {
    boolean isAuthenticated();

    String getToken();

    void addAuthenticationChangeListener(OnAuthenticationStateChangeListener listener);

    void removeAuthenticationChangeListener(OnAuthenticationStateChangeListener listener);
}
