/*
 * Checks that the city for the current location fix is looked up and stored. A GPS fix is fed into
 * the location SDK through Robolectric's shadow LocationManager. ReverseLocationStore then
 * resolves the fix against a local geocode server and keeps the city in memory and in shared
 * preferences. The steps run in a set order: the SDK must have registered its GPS listener before
 * the fix is simulated, and it must report a last known location before the lookup is requested.
 * The await helper bridges the SDK's own thread and the test by idling the main looper and
 * sleeping between polls.
 */
package com.garvilix.delta.workbench.location.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.didichuxing.bigdata.dp.locsdk.DIDILocationListener;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.GeocodeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReverseLocationStoreTest {

    /**
     * Started on port 0 in setUp, so the system picks a free port; stopped again in tearDown.
     */
    private GeocodeServer server;
    private DIDILocationManager manager;
    /**
     * Does nothing with the callbacks. Passing it to requestLocationUpdates starts the SDK, and
     * the same instance must be handed to removeLocationUpdates in tearDown.
     */
    private final DIDILocationListener listener = new DIDILocationListener() {
        @Override
        public void onLocationChanged(DIDILocation location) {
        }

        @Override
        public void onLocationError(int errType, ErrInfo errInfo) {
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = GeocodeServer.start(0);
    }

    @After
    public void tearDown() {
        // manager is only assigned inside the test, so it is still null if the test failed before
        // getInstance ran.
        if (manager != null) {
            manager.removeLocationUpdates(listener);
        }
        server.stop();
    }

    /** Runs main-thread work until the condition holds, at most about 5 s. */
    private static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Returns the final evaluation instead of failing, so a timeout shows up in the caller's
        // own asserts.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void cityOfTheCurrentFixIsStoredAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        manager = DIDILocationManager.getInstance(app);
        manager.requestLocationUpdates(listener, null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // the SDK registers its GPS listener on its own thread once started
        await(() -> !shadowOf(app.getSystemService(LocationManager.class))
                .getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // Reaches only listeners already registered for the GPS provider, which is why the wait
        // above has to come first.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        await(() -> manager.getLastKnownLocation() != null);
        assertNotNull(manager.getLastKnownLocation());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReverseLocationStore store = ReverseLocationStore.getsInstance();
        store.reverseLocAddress(activity, 373, "test-map-key");
        // The lookup finishes asynchronously. City id 1 is what the asserts below expect the local
        // geocode server to give for this fix.
        await(() -> store.getCityId() == 1);

        assertEquals(1, store.getCityId());
        assertEquals("北京市", store.getCityName());
        // The id is also written to the reverse_location preferences. The default of -1 makes a
        // missing key fail the check.
        assertEquals(1, app.getSharedPreferences("reverse_location", 0).getInt("city_id", -1));
        // Read back through the application rather than the activity that was passed to the
        // lookup.
        assertEquals("北京市", store.getCachedCityName(app));
    }
}
