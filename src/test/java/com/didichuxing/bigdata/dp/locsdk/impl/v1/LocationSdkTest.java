/*
 * Exercises the v1 location SDK through the DIDILocationManager facade on Robolectric. Each test
 * registers Recorder listeners, then feeds input through the location, Wi-Fi or telephony shadows.
 * It drains the SDK work looper and the main looper with idle() before asserting on what was
 * recorded. setUp grants the location permissions and queues the end of any leftover GPS session
 * on the work thread. tearDown removes each listener that listen() registered and drains the
 * loopers so those removals actually run. statEventsOf captures what OmegaSDK's print-log listener
 * receives during a navigation locate and returns it as one string for substring and regex checks.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.didichuxing.bigdata.dp.locsdk.Cgi;
import com.didichuxing.bigdata.dp.locsdk.DIDILocBusinessHelper;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationListener;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationUpdateOption;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.NlpLocationServer;

/**
 * The location SDK as this app runs it (v1), from the DIDILocationManager facade down to the
 * system LocationManager, with fixes injected through Robolectric's location manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationSdkTest {

    private Application app;
    private ShadowLocationManager locationShadow;
    private DIDILocationManager manager;
    /**
     * Every listener made by listen() is kept here so tearDown can unregister it; listeners
     * created directly, as in statEventsOf, are not tracked and must be stopped by the test
     * itself.
     */
    private final List<Recorder> recorders = new ArrayList<>();

    /**
     * Keeps fixes and errors in arrival order and ignores status updates; tests read either
     * fixes.get(0) or the last element, depending on whether earlier deliveries may precede the
     * one checked.
     */
    static class Recorder implements DIDILocationListener {
        final List<DIDILocation> fixes = new ArrayList<>();
        final List<ErrInfo> errors = new ArrayList<>();

        @Override
        public void onLocationChanged(DIDILocation location) {
            fixes.add(location);
        }

        @Override
        public void onLocationError(int errType, ErrInfo errInfo) {
            errors.add(errInfo);
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locationShadow = shadowOf(app.getSystemService(LocationManager.class));
        manager = DIDILocationManager.getInstance(app);
        // Robolectric clears the SDK work queue after each test, so a stop an earlier test left
        // queued may never run: end that GPS session (and its cached fix) as the stop would have.
        ThreadDispatcher.getWorkThread().post(GpsManager.getInstance()::destroy);
    }

    @After
    public void tearDown() {
        for (Recorder r : recorders) {
            // Removal goes through the facade like a real caller, and the idle() that follows runs
            // the stop work it queues, since anything still queued is dropped when the test ends.
            manager.removeLocationUpdates(r);
        }
        idle();
    }

    /**
     * Each caller follows this with idle() so the work the request posts runs before any fix is
     * simulated or any result is read.
     */
    private Recorder listen(DIDILocationUpdateOption.IntervalMode mode) {
        Recorder r = new Recorder();
        recorders.add(r);
        DIDILocationUpdateOption option = new DIDILocationUpdateOption();
        option.setInterval(mode);
        option.setModuleKey("test");
        manager.requestLocationUpdates(r, option);
        return r;
    }

    /** Runs what is queued on the SDK work thread and the main thread. */
    private static void idle() {
        // Several rounds are needed because a task on one looper can post to the other, which may
        // post back; three rounds bound how many such hops get drained.
        for (int i = 0; i < 3; i++) {
            shadowOf(ThreadDispatcher.getWorkThread().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The fix carries the current wall-clock time, the current elapsed-realtime nanos and 8 m
     * accuracy, so it looks fresh and precise to the code that receives it.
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
    public void callerAskingForWgs84GetsTheUnshiftedFix() {
        // The type is set before the listener registers; the first delivered fix must then report
        // WGS84 and keep the simulated coordinates to within 0.0001 degrees.
        manager.setCoordinateType(DIDILocation.COORDINATE_TYPE_WGS84);
        Recorder r = listen(DIDILocationUpdateOption.IntervalMode.NORMAL);
        idle();
        locationShadow.simulateLocation(gps(39.9042, 116.4074));
        idle();
        DIDILocation fix = r.fixes.get(0);
        assertEquals(DIDILocation.COORDINATE_TYPE_WGS84, fix.getCoordinateType());
        assertEquals(39.9042, fix.getLatitude(), 0.0001);
        assertEquals(116.4074, fix.getLongitude(), 0.0001);
    }

    @Test
    public void networkFixServesWhenThereIsNoGps() {
        Recorder r = listen(DIDILocationUpdateOption.IntervalMode.NORMAL);
        idle();
        Location net = gps(31.2304, 121.4737);
        // gps() is reused for its timestamps, then relabelled as a network fix with a coarser 40 m
        // accuracy.
        net.setProvider(LocationManager.NETWORK_PROVIDER);
        net.setAccuracy(40);
        locationShadow.simulateLocation(net);
        // Advancing the Robolectric clock by one second makes work posted with a delay of up to
        // that long due when idle() runs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        idle();
        // The last delivery is checked, since other fixes may arrive first; it must carry the
        // provider name "nlp_network" and a latitude within 0.01 of the input.
        DIDILocation last = r.fixes.get(r.fixes.size() - 1);
        assertEquals("nlp_network", last.getProvider());
        assertEquals(31.2304, last.getLatitude(), 0.01);
    }

    @Test
    public void locateServicePlacesTheWifiScan() throws Exception {
        // Port 0 lets the server bind any free port.
        NlpLocationServer server = NlpLocationServer.start(0);
        try {
            // Only two of the three scanned access points are known to the server, so the third
            // cannot contribute a position.
            server.addWifi("aa:bb:cc:00:00:01", 39.9800, 116.3100);
            server.addWifi("aa:bb:cc:00:00:02", 39.9820, 116.3120);
            shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                    ShadowScanResult.newInstance("a", "aa:bb:cc:00:00:01", "", -40, 2412),
                    ShadowScanResult.newInstance("b", "aa:bb:cc:00:00:02", "", -80, 2437),
                    ShadowScanResult.newInstance("c", "aa:bb:cc:00:00:03", "", -50, 2462)));
            Recorder r = listen(DIDILocationUpdateOption.IntervalMode.NORMAL);
            idle();
            DIDILocation fix = r.fixes.get(0);
            assertEquals("didi_wifi", fix.getProvider());
            // the unknown access point is ignored; the stronger known one weighs 60 against 20
            assertEquals(39.9805, fix.getLatitude(), 0.0001);
            assertEquals(116.3105, fix.getLongitude(), 0.0001);
        } finally {
            // Stopped in finally so a failed assertion does not leave the server bound.
            server.stop();
        }
    }

    @Test
    public void businessHelperAnswersFromTheFixesHandedOut() throws InterruptedException {
        // the SDK's start set up the business helper
        DIDILocBusinessHelper helper = DIDILocBusinessHelper.getInstance();
        Recorder r = listen(DIDILocationUpdateOption.IntervalMode.NORMAL);
        idle();
        locationShadow.simulateLocation(gps(39.9042, 116.4074));
        idle();
        // Removing the listener before reading makes getLastKnownLocation the final fix handed
        // out; the helper must return that same object within a 1000 ms window and list it among
        // the GPS fixes of the last 60 s.
        manager.removeLocationUpdates(r);
        idle();
        DIDILocation last = manager.getLastKnownLocation();
        assertSame(last, helper.getNewestGeneratedLoc(1000));
        assertTrue(helper.getRecentGPSLocations(60000).contains(last));

        // Sleeping 50 ms makes the fix older than the 10 ms windows queried next, so both lookups
        // must exclude it.
        Thread.sleep(50);
        assertNull(helper.getNewestGeneratedLoc(10));
        assertFalse(helper.getRecentGPSLocations(10).contains(last));
    }

    /**
     * Builds an LTE cell with MCC "460", MNC "00", TAC 4101 and the given cell id; registered
     * marks it as the serving cell.
     */
    private static CellInfo lte(int ci, boolean registered) {
        return CellInfoLteBuilder.newBuilder()
                .setRegistered(registered)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder()
                        .setMcc("460").setMnc("00").setTac(4101).setCi(ci).build())
                .build();
    }

    @Test
    public void cellManagerReportsTheServingCellAndWhenItChanged() {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // The registered cell 777 is listed second, yet the test expects it first in the detected
        // list, so the manager must put the serving cell ahead of the others.
        shadowOf(tm).setAllCellInfo(Arrays.asList(lte(12345, false), lte(777, true)));
        com.didichuxing.bigdata.dp.locsdk.CellManager cells = com.didichuxing.bigdata.dp.locsdk.CellManager.getInstance();
        cells.refresh();

        List<Cgi> detected = cells.getDetectedCgiList();
        assertEquals(2, detected.size());
        assertEquals(777, detected.get(0).cid);
        assertEquals(460, detected.get(0).mcc);
        // A fresh refresh needs an update, requestCgiLocationUpdate clears that need, and it
        // returns once the cell info changes, as it does below when only cell 888 remains.
        assertTrue(cells.cgiNeedUpdate(false));
        cells.requestCgiLocationUpdate();
        assertFalse(cells.cgiNeedUpdate(false));

        shadowOf(tm).setAllCellInfo(Arrays.asList(lte(888, true)));
        assertTrue(cells.cgiNeedUpdate(false));
        cells.destroy();
    }

    /**
     * Lets a trip body throw checked exceptions such as InterruptedException, which a Runnable
     * could not.
     */
    interface Trip {
        void run() throws Exception;
    }

    /** Runs a navigation locating trip and returns what the statistics sent to Omega for it. */
    private String statEventsOf(String orderId, Trip trip) throws Exception {
        // The list is synchronized because log messages can arrive from SDK threads while the test
        // thread is still running the trip.
        List<String> omega = Collections.synchronizedList(new ArrayList<>());
        OmegaSDK.setPrintLogListener((level, msg, t) -> omega.add(msg));
        try {
            manager.startNavLocate(new Recorder(), orderId);
            idle();
            trip.run();
            manager.stopNavLocate();
            idle();
            // The statistics run on the v2 stat thread's looper, which idle() does not drain, so
            // it is idled separately before the captured log is read.
            shadowOf(com.didichuxing.bigdata.dp.locsdk.impl.v2.ThreadDispatcher.getStatThread().getLooper()).idle();
            return String.valueOf(omega);
        } finally {
            // Cleared in finally so later code does not keep appending to this test's list.
            OmegaSDK.setPrintLogListener(null);
        }
    }

    @Test
    public void aNavigationStartedWhileLocatingKeepsOneFusedListenerAndStopsIt() {
        // a device with the system fused provider
        locationShadow.setProviderEnabled("fused", true);
        listen(DIDILocationUpdateOption.IntervalMode.NORMAL);
        idle();
        manager.startNavLocate(new Recorder(), "order-3");
        idle();
        // Both the normal request and the navigation locate are active here, yet only one listener
        // may be registered with the fused provider.
        assertEquals(1, locationShadow.getLocationUpdateListeners("fused").size());
        manager.stopNavLocate();
        // Both users must stop before the fused listener is expected to be gone.
        manager.removeLocationUpdates(recorders.get(0));
        idle();
        assertTrue(locationShadow.getLocationUpdateListeners("fused").isEmpty());
    }

    @Test
    public void navigationLocatingReportsWeakAndMissingGpsToOmega() throws Exception {
        String events = statEventsOf("order-1", () -> {
            // The GPS status is broadcast directly rather than derived from fixes; the events must
            // then include the gps_weak event and "status=1".
            StatusBroadcastManager.getInstance().broadcastStatus(LocationManager.GPS_PROVIDER, 1024);
            idle();
            // no GPS fix for longer than the 3 s a missing period must last
            Thread.sleep(3100);
        });
        // The whole captured log is the failure message, so a failing run shows what was actually
        // reported.
        assertTrue(events, events.contains("event locsdk_stat_navi_gps_weak {") && events.contains("status=1"));
        assertTrue(events, events.contains("event locsdk_stat_navi_gps_unavailable {")
                && events.contains("oid=order-1"));
    }

    @Test
    public void aNavigationWithGpsFixesIsReportedMissingOnlyFromWhenTheGpsStops() throws Exception {
        String events = statEventsOf("order-2", () -> {
            // Four fixes about a second apart keep GPS live for roughly four seconds before the
            // silence that follows.
            for (int second = 0; second < 4; second++) {
                locationShadow.simulateLocation(gps(39.9042, 116.4074));
                idle();
                Thread.sleep(1000);
            }
            // then no GPS fix for longer than the 3 s a missing period must last
            Thread.sleep(2500);
        });
        // detail_dloc holds periods separated by ';' with comma-separated fields, so a value
        // starting "3," with no ';' means exactly one period, of type 3.
        Matcher detail = Pattern.compile("detail_dloc=([0-9,;]*)").matcher(events);
        assertTrue(events, detail.find());
        // one period, of type 3: from the last fix to the end (not 4, the whole trip)
        assertTrue(events, detail.group(1).startsWith("3,") && !detail.group(1).contains(";"));
    }
}
