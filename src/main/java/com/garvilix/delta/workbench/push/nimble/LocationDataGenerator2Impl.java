/*
 * Supplies location readings for the SDK's LocationDataGenerator2 contract and registers itself as
 * that service's provider through @ServiceProvider. Latitude and longitude come directly from
 * LocationController. Accuracy, bearing, speed and time are read from the controller's last known
 * DIDILocation. Every Context argument is ignored.
 */
package com.garvilix.delta.workbench.push.nimble;

import android.content.Context;

import com.didi.sdk.data.LocationDataGenerator2;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;
import com.garvilix.delta.workbench.location.LocationController;

@ServiceProvider(LocationDataGenerator2.class)
public class LocationDataGenerator2Impl implements LocationDataGenerator2 {

    @Override
    public double getLat(Context context) {
        return LocationController.getInstance().getLat();
    }

    @Override
    public double getLng(Context context) {
        return LocationController.getInstance().getLng();
    }

    @Override
    public float getAccuracy(Context context) {
        // Each getter fetches the last known location again, so values from separate calls can
        // come from different fixes if the location updates in between.
        DIDILocation location = LocationController.getInstance().getLastKnownLocation();

        // Returns 0 before any fix exists, so 0 stands both for no location and for a real zero
        // reading.
        return (null != location) ? location.getAccuracy() : 0f;

    }

    @Override
    public float getBearing(Context context) {
        DIDILocation location = LocationController.getInstance().getLastKnownLocation();

        return (null != location) ? location.getBearing() : 0f;
    }

    @Override
    public float getSpeed(Context context) {
        DIDILocation location = LocationController.getInstance().getLastKnownLocation();

        return (null != location) ? location.getSpeed() : 0f;
    }

    @Override
    public long getTime(Context context) {
        DIDILocation location = LocationController.getInstance().getLastKnownLocation();

        // Returns 0L when there is no fix; otherwise returns the location's own timestamp.
        return (null != location) ? location.getTime() : 0L;
    }
}
