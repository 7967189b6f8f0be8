/*
 * Checks the services the app registers with the Swarm framework at application start: the
 * Application itself, language, user auth data and location. The service helper looks each one up
 * by type through the framework's BundleContext. The location tests reach into
 * LocationController's private mListener by reflection and call onLocationChanged directly, as the
 * location SDK would. They then collect what LocationService hands to its change listeners.
 * Sign-in data written to LoginStore is removed after every test.
 */
package com.garvilix.delta.workbench.swarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.didi.one.login.store.LoginStore;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationListener;
import com.didichuxing.bigdata.dp.locsdk.trace.data.ETraceSource;
import com.didichuxing.swarm.launcher.SwarmLauncher;
import com.didichuxing.swarm.toolkit.LanguageService;
import com.didichuxing.swarm.toolkit.LocationChangeEvent;
import com.didichuxing.swarm.toolkit.LocationService;
import com.didichuxing.swarm.toolkit.UserService;
import com.garvilix.delta.workbench.location.LocationController;
import com.garvilix.delta.workbench.storage.LocationStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The services the app's Activator registers in the Swarm framework started at app start.
 */
@RunWith(RobolectricTestRunner.class)
public class SwarmServicesTest {

    /**
     * The lookup uses the class as the key, so the registration must have used that same type.
     */
    private static <S> S service(Class<S> type) {
        BundleContext context = SwarmLauncher.getInstance().getFramework().getBundleContext();
        return type.cast(context.getService(context.getServiceReference(type)));
    }

    @After
    public void logout() {
        // Clears token, uid and phone, undoing what the auth-data test writes.
        for (String key : new String[]{LoginStore.CACHE_KEY_TOKEN, LoginStore.CACHE_KEY_UID, LoginStore.CACHE_KEY_PHONE}) {
            LoginStore.getInstance().clearAll(key);
        }
    }

    @Test
    public void frameworkServesTheApplicationAndTheActivatorServices() {
        Application app = RuntimeEnvironment.getApplication();
        // assertSame: the framework must serve the very Application instance.
        assertSame(app, service(Application.class));
        assertEquals("zh-CN", service(LanguageService.class).getLanguage());

        // Read before any sign-in, so the token is absent. A later getAuthData call returns the
        // values written below, so the bundle reflects LoginStore at the time of each call.
        Bundle before = service(UserService.class).getAuthData();
        assertNull(before.getString("token"));

        LoginStore.getInstance().putAndSave(app, LoginStore.CACHE_KEY_TOKEN, "ticket-1");
        LoginStore.getInstance().putAndSave(app, LoginStore.CACHE_KEY_UID, "42");
        LoginStore.setPhone("13800000000");
        Bundle data = service(UserService.class).getAuthData();
        assertEquals("13800000000", data.getString("phone"));
        assertEquals("42", data.getString("uid"));
        assertEquals("ticket-1", data.getString("token"));
    }

    @Test
    public void locationServicePassesFixesOnWithTheCity() throws Exception {
        LocationService service = service(LocationService.class);
        // The DIDILocation constructor takes longitude before latitude, as the asserts show: 116.4
        // comes back as longitude and 39.9 as latitude.
        List<Location> got = fixesPassedOn(service, new DIDILocation("gps", 116.4, 39.9, 10f, 1000L));

        assertEquals(1, got.size());
        assertEquals(39.9, got.get(0).getLatitude(), 1e-9);
        assertEquals(116.4, got.get(0).getLongitude(), 1e-9);
        // Each fix is passed on with LocationStore's city id attached as a string extra under
        // city_id.
        assertEquals(String.valueOf(LocationStore.getCityId()), got.get(0).getExtras().getString("city_id"));
        assertNotNull(service.getCityId());
    }

    @Test
    public void locationServicePassesTheBearingOn() throws Exception {
        Location gps = new Location("gps");
        gps.setLatitude(39.9);
        gps.setLongitude(116.4);
        gps.setBearing(90f);
        // loadFromSystemLoc wraps a platform Location with bearing 90; the check is that this
        // bearing survives into the Location the listeners get.
        List<Location> got = fixesPassedOn(service(LocationService.class),
                DIDILocation.loadFromSystemLoc(gps, ETraceSource.gps, DIDILocation.COORDINATE_TYPE_WGS84));

        assertEquals(1, got.size());
        assertEquals(90f, got.get(0).getBearing(), 1e-6);
    }

    /** What the service's listeners get when the location SDK gives LocationController this fix. */
    private static List<Location> fixesPassedOn(LocationService service, DIDILocation fix) throws Exception {
        // Runs start-up work queued on the main looper first, so the controller's listener field
        // is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Location> got = new ArrayList<>();
        // Added before the fix is pushed. The list is returned without any idle, so delivery to
        // this listener must be synchronous for the asserts to see the fix.
        service.addLocationChangeListener((LocationChangeEvent event) -> got.add(event.getLocation()));
        // Reflection lets the test feed a fix through the controller's SDK listener without a real
        // location source.
        Field field = LocationController.class.getDeclaredField("mListener");
        field.setAccessible(true);
        DIDILocationListener sdkListener = (DIDILocationListener) field.get(LocationController.getInstance());
        sdkListener.onLocationChanged(fix);
        return got;
    }
}
