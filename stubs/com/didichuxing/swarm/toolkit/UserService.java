// Stand-in for the maker's Swarm plugin SDK (OSGi toolkit services): user data service.
package com.didichuxing.swarm.toolkit;

import android.os.Bundle;

public interface UserService {
    Bundle getAuthData();
}
