// Stand-in for the maker's Swarm plugin SDK (OSGi toolkit services): location service.
package com.didichuxing.swarm.toolkit;

import android.location.Location;

public interface LocationService {
    Location getLocation();

    String getCityId();

    void addLocationChangeListener(OnLocationChangeListener listener);

    void removeLocationChangeListener(OnLocationChangeListener listener);

    void addCityChangeListener(OnCityChangeListener listener);

    void removeCityChangeListener(OnCityChangeListener listener);
}
