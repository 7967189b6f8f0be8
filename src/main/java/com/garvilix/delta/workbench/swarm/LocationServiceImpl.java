/*
 * Adapts LocationController fixes into android.location.Location objects for toolkit consumers,
 * adding the stored city id as the "city_id" extra. The constructor posts a UI-thread task that
 * first pushes the last known fix, if there is one, and then registers with LocationController so
 * each later fix goes through onOutLocationChanged. getLocation builds the same kind of object on
 * demand from the last known fix. City listeners are stored and removed, but this class never
 * calls them.
 */
package com.garvilix.delta.workbench.swarm;

import android.location.Location;
import android.os.Bundle;

import com.didi.sdk.util.UiThreadHandler;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.swarm.toolkit.LocationChangeEvent;
import com.didichuxing.swarm.toolkit.LocationService;
import com.didichuxing.swarm.toolkit.OnCityChangeListener;
import com.didichuxing.swarm.toolkit.OnLocationChangeListener;
import com.garvilix.delta.workbench.location.ILocationChangeListener;
import com.garvilix.delta.workbench.location.LocationController;
import com.garvilix.delta.workbench.storage.LocationStore;

import java.util.Vector;

public class LocationServiceImpl implements LocationService {

    /**
     * Vectors synchronize each add, remove and toArray; null listeners are accepted here and
     * skipped at dispatch.
     */
    private final Vector<OnCityChangeListener> mCityChangeListeners = new Vector<>();
    private final Vector<OnLocationChangeListener> mLocationChangeListeners = new Vector<>();

    /**
     * Package-private, so instances are created from this package, as in the activator's field.
     */
    LocationServiceImpl() {

        // If no location listener has been added when this task runs, onOutLocationChanged drops
        // the early fix at its empty check.
        UiThreadHandler.post(() -> {
            DIDILocation lastKnownLocation = LocationController.getInstance().getLastKnownLocation();
            if (lastKnownLocation != null) {
                onOutLocationChanged(lastKnownLocation);
            }
            LocationController.getInstance().registerLocateListener(new ILocationChangeListener() {
                @Override
                public void onLocationChanged(DIDILocation location, int errno, String errmsg) {
                    // errno and errmsg are ignored; a null location is filtered inside
                    // onOutLocationChanged.
                    onOutLocationChanged(location);
                }
            });
        });
    }

    @Override
    public Location getLocation() {
        DIDILocation lastKnownLocation = LocationController.getInstance().getLastKnownLocation();
        if (lastKnownLocation == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        // getCityId is read at call time, so the extra reflects the city stored now, not the city
        // when the fix was taken.
        bundle.putString("city_id", getCityId());
        // Copies provider, position, accuracy, bearing, speed and fix time; altitude and other
        // fields keep Location's defaults.
        Location location = new Location(lastKnownLocation.getProvider());
        location.setLatitude(lastKnownLocation.getLatitude());
        location.setLongitude(lastKnownLocation.getLongitude());
        location.setAccuracy(lastKnownLocation.getAccuracy());
        location.setBearing(lastKnownLocation.getBearing());
        location.setExtras(bundle);
        location.setSpeed(lastKnownLocation.getSpeed());
        location.setTime(lastKnownLocation.getTime());
        return location;
    }

    @Override
    public String getCityId() {
        // String.valueOf turns the stored id into text; an id of 1 becomes "1".
        return String.valueOf(LocationStore.getCityId());
    }

    @Override
    public void addLocationChangeListener(OnLocationChangeListener listener) {
        // There is no null or duplicate check; a listener added twice gets each event twice.
        mLocationChangeListeners.add(listener);
    }

    @Override
    public void removeLocationChangeListener(OnLocationChangeListener listener) {
        mLocationChangeListeners.remove(listener);
    }

    @Override
    public void addCityChangeListener(OnCityChangeListener listener) {
        mCityChangeListeners.add(listener);
    }

    @Override
    public void removeCityChangeListener(OnCityChangeListener listener) {
        mCityChangeListeners.remove(listener);
    }

    /**
     * Runs on the caller's thread and builds the same fields as getLocation, in a different order.
     */
    public void onOutLocationChanged(DIDILocation location) {
        // Listeners are checked first, so no Location is built when nobody is listening.
        if (mLocationChangeListeners.isEmpty()) {
            return;
        }
        if (location == null) {
            return;
        }
        Location outerLocation = new Location(location.getProvider());
        outerLocation.setAccuracy(location.getAccuracy());
        outerLocation.setBearing(location.getBearing());
        Bundle bundle = new Bundle();
        bundle.putString("city_id", getCityId());
        outerLocation.setExtras(bundle);
        outerLocation.setLatitude(location.getLatitude());
        outerLocation.setLongitude(location.getLongitude());
        outerLocation.setSpeed(location.getSpeed());
        outerLocation.setTime(location.getTime());

        LocationChangeEvent event = new LocationChangeEvent(this, outerLocation);
        // The snapshot lets listeners add or remove themselves during the callback; all of them
        // share one event and one Location object.
        OnLocationChangeListener[] listeners = mLocationChangeListeners.toArray(new OnLocationChangeListener[mLocationChangeListeners.size()]);
        for (OnLocationChangeListener listener : listeners) {
            if (listener != null) {
                listener.onLocationChanged(event);
            }
        }
    }
}
