/*
 * Chooses between the previously trusted fix and a new one. The new fix wins when it is more than
 * a minute newer or accurate enough; the old fix is kept only when it is accurate and the new one
 * is not.
 */
package com.garvilix.delta.workbench.location;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;

public class LocationStrategy {
    /**
     * 定义了精度的限制，超过 LOW_ACCURACY，认为位置精度不可靠
     */
    public static final int LOW_ACCURACY = 200;
    
    public static final long TRUST_INTERVAL = 1 * 60 * 1000L;
    
    public static boolean isLocationAccuracyValid(DIDILocation location) {
        if (location == null) {
            throw new NullPointerException("location can not be null");
        }
        return ("gps".equals(location.getProvider())
                || location.getAccuracy() <= LOW_ACCURACY);
    }
    
    public static DIDILocation getTrustLocation(DIDILocation lastLocation, DIDILocation newLocation) {
        if (lastLocation == null) {
            return newLocation;
        }
        if (newLocation == null) {
            return lastLocation;
        }
        
        // With the last fix at 0 ms and the new one at 61000 ms, the new fix is kept regardless of
        // accuracy; at exactly 60000 ms, the accuracy checks below decide.
        if (newLocation.getTime() - lastLocation.getTime() > TRUST_INTERVAL) {
            return newLocation;
        }
    
        if (isLocationAccuracyValid(newLocation)) {
            return newLocation;
        }
    
        if (isLocationAccuracyValid(lastLocation)) {
            return lastLocation;
        }
        
        return newLocation;
    }
}
