/*
 * Robolectric tests of LocationController, a process-wide singleton over the location SDK, with
 * fixes fed in through Robolectric's shadow LocationManager. Set-up grants the location
 * permissions, points BaseApplication's static context at the test application by reflection and
 * binds the SDK. Tear-down stops locating and drains the SDK's work looper. Each test registers
 * Recorder listeners, starts continuous or one-shot locating, injects a GPS fix or turns providers
 * off, then polls with await and checks the listeners, the kept fixes and the GPS listener
 * registrations.
 */
package com.garvilix.delta.workbench.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationUpdateOption;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;
import com.garvilix.delta.workbench.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * LocationController over the location SDK, fixes injected through Robolectric's location manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationControllerTest {

    /**
     * Shadow of the application's LocationManager, used to inject fixes, set providers and inspect
     * the registered listeners.
     */
    private ShadowLocationManager locationShadow;
    private LocationController controller;

    /**
     * Records each fix and error in arrival order and ignores the type and desc arguments.
     */
    static class Recorder implements ILocationChangeListener {
        final List<DIDILocation> fixes = new ArrayList<>();
        final List<ErrInfo> errors = new ArrayList<>();

        @Override
        public void onLocationChanged(DIDILocation location, int type, String desc) {
            fixes.add(location);
        }

        @Override
        public void onLocationError(int type, ErrInfo err) {
            errors.add(err);
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The configured plain Application never sets BaseApplication's static appContext, so
        // reflection writes the test application into it.
        Field field = BaseApplication.class.getDeclaredField("appContext");
        field.setAccessible(true);
        field.set(null, app);
        // binds the SDK to this test's application (the controller is a process singleton)
        DIDILocationManager.getInstance(app);
        locationShadow = shadowOf(app.getSystemService(LocationManager.class));
        // getInstance gives the same controller in every test, so its state carries over, which is
        // why tearDown must stop it.
        controller = LocationController.getInstance();
    }

    @After
    public void tearDown() {
        // The stop is queued on the SDK work looper and only runs when idleSdkWork drains that
        // looper.
        controller.stopLocate();
        // Robolectric empties the SDK work queue after the test, and a lost stop would leave GPS's
        // cached fix (valid 30 s) to the next test
        idleSdkWork();
    }

    /** Runs what is queued on the SDK work thread. */
    private static void idleSdkWork() {
        // Finds the SDK's work looper by its thread name among all loopers Robolectric knows and
        // runs its queued tasks. If there is no such thread, nothing happens.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("locsdk-v1-work".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Runs main-thread work until the condition holds, at most tries x 50 ms. */
    private static boolean await(BooleanSupplier condition, int tries) throws InterruptedException {
        // The condition is checked before each wait, so one that already holds costs no idle or
        // sleep. The final check is returned, so callers can assert on it, or pass an always-false
        // condition just to let up to tries x 50 ms of work run.
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private boolean gpsListening() {
        // GPS counts as listening while any update listener is registered for the GPS provider.
        return !locationShadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
    }

    /**
     * Builds a fresh GPS fix stamped with the current wall-clock and elapsed time, with 8 m
     * accuracy.
     */
    private static Location gps(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void continuousUpdatesReachEveryListenerAndTheNewestFixIsKept() throws Exception {
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        controller.registerLocateListener(a);
        controller.registerLocateListener(b);
        controller.startLocate(DIDILocationUpdateOption.IntervalMode.NORMAL);
        // the first round is over, so it can't make a second fix of the simulated one (which is
        // also the system's last known fix)
        idleSdkWork();
        assertTrue(gpsListening());

        // The simulated fix reaches the SDK's GPS listener and must then reach both recorders
        // through the controller.
        locationShadow.simulateLocation(gps(39.9042, 116.4074));
        assertTrue(await(() -> !a.fixes.isEmpty() && !b.fixes.isEmpty(), 100));
        DIDILocation fix = a.fixes.get(0);
        assertEquals("gps", fix.getProvider());
        // Both listeners get the same object, which is also kept as the trusted and the newest
        // fix, and getLat and getLng read that newest fix.
        assertSame(fix, b.fixes.get(0));
        assertSame(fix, controller.getLastTrustLocation());
        assertSame(controller.getLastKnownLocation(), a.fixes.get(a.fixes.size() - 1));
        assertEquals(controller.getLastKnownLocation().getLatitude(), controller.getLat(), 0);
        assertEquals(controller.getLastKnownLocation().getLongitude(), controller.getLng(), 0);
        assertEquals(39.9042, controller.getLat(), 0.01);
    }

    @Test
    public void oneShotRequestAnswersOnce() throws Exception {
        Recorder r = new Recorder();
        controller.registerLocateListener(r);
        // A last known GPS fix is stored before the request, so the one-shot has a fix to answer
        // with.
        locationShadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps(39.9042, 116.4074));
        controller.requestLocationUpdateOnce();
        assertTrue(await(() -> !r.fixes.isEmpty(), 100));
        // Always false, so this runs ten more 50 ms rounds to catch a late second answer.
        await(() -> false, 10);
        assertEquals(1, r.fixes.size());
        // After answering once, the SDK is no longer running.
        assertFalse(DIDILocationManager.getInstance(RuntimeEnvironment.getApplication()).isRunning());
    }

    @Test
    public void stopLocateRemovesTheListeners() throws Exception {
        Recorder r = new Recorder();
        controller.registerLocateListener(r);
        controller.startLocate(DIDILocationUpdateOption.IntervalMode.NORMAL);
        assertTrue(await(this::gpsListening, 100));

        controller.stopLocate();
        // isLocating is false at once, but the GPS listener goes away later, hence the wait.
        assertFalse(controller.isLocating());
        assertTrue(await(() -> !gpsListening(), 100));
        // A fix sent after removal must reach no listener.
        locationShadow.simulateLocation(gps(39.9042, 116.4074));
        await(() -> false, 10);
        assertTrue(r.fixes.isEmpty());
    }

    @Test
    public void providerOffReachesOnLocationError() throws Exception {
        // With both GPS and network off, starting must report an error with number 101 and deliver
        // no fix.
        locationShadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationShadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Recorder r = new Recorder();
        controller.registerLocateListener(r);
        controller.startLocate(DIDILocationUpdateOption.IntervalMode.NORMAL);
        assertTrue(await(() -> !r.errors.isEmpty(), 100));
        assertEquals(101, r.errors.get(0).getErrNo());
        assertTrue(r.fixes.isEmpty());
    }
}
