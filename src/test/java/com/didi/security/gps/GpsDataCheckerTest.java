/*
 * Feeds simulated locations through the LocationManager that GpsDataChecker.init receives. Only a
 * location marked as mock may set the static isFakeLocationReceived flag. The checker's messages
 * are captured through OmegaSDK's print-log listener, which tearDown removes again. The test waits
 * briefly for three of them, then checks that the static_checker and report_listener events were
 * both logged.
 */
package com.didi.security.gps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.didichuxing.omega.sdk.init.OmegaSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fake-location check of the location part.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsDataCheckerTest {

    @After
    public void tearDown() {
        OmegaSDK.setPrintLogListener(null);
    }

    private static Location fix(String provider, boolean mock) {
        Location location = new Location(provider);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setTime(System.currentTimeMillis());
        location.setMock(mock);
        return location;
    }

    @Test
    public void onlyAMockFixIsFlaggedAndTheChecksReachOmega() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Synchronized because messages may be logged from a thread other than the test's, which
        // the polling loop below waits on.
        List<String> omega = Collections.synchronizedList(new ArrayList<>());
        OmegaSDK.setPrintLogListener((level, msg, t) -> omega.add(msg));
        LocationManager manager = app.getSystemService(LocationManager.class);
        // The flag is static; resetting it keeps a value set before this test from satisfying the
        // later assertions.
        GpsDataChecker.isFakeLocationReceived = false;

        GpsDataChecker.init(manager);
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, false));
        // Idling delivers the simulated location to listeners that run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GpsDataChecker.isFakeLocationReceived);
        // A mock location from the network provider sets the flag, while the real GPS location
        // above did not.
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GpsDataChecker.isFakeLocationReceived);

        // Polls at most 200 times 10 ms, about two seconds, and stops as soon as three messages
        // are in.
        for (int i = 0; i < 200 && omega.size() < 3; i++) {
            Thread.sleep(10);
        }
        String events = String.valueOf(omega);
        // The joined list serves as the failure message; GDCLoaded=t and isF=t are matched as
        // literal text.
        assertTrue(events, events.contains("event static_checker") && events.contains("GDCLoaded=t"));
        assertTrue(events, events.contains("event report_listener") && events.contains("isF=t"));
    }
}
