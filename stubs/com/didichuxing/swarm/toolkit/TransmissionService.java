// Stand-in for the maker's Swarm plugin SDK (OSGi toolkit services): data transmission service.
package com.didichuxing.swarm.toolkit;

public interface TransmissionService {
    void transmit(Object data);
}
