/*
 * Robolectric tests that send method calls into Flutter activities as if they came from Dart and
 * check the native side. One declares Bluetooth LE support and grants location with the adapter
 * off, routes to the telematics page, sets up the lock controller and sends a command. It then
 * checks that the page asks to enable Bluetooth and starts one LE scan after the enable result.
 * The other starts a stub gateway, stores a login ticket, asks the rental plugin for a JSON POST
 * and checks both the reply fields and the body the gateway received.
 */
package com.garvilix.delta.workbench.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.didi.drouter.api.DRouter;
import com.didi.one.login.store.LoginStore;
import com.garvilix.delta.workbench.flutter.plugin.RentalModulePlugin;
import com.garvilix.delta.workbench.net.ApiUrlFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import stubserver.GatewayServer;

/**
 * The method channels of the Flutter pages: the BLE lock and the rental gateway calls.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterChannelsTest {
    /**
     * The Robolectric application, used for shadows, routing and the login store.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A call from Dart; the replies it gets. */
    private static List<Object> call(FlutterActivity page, String channel, String method, Map<String, Object> args) {
        // A synchronized list, because the second test polls it while the handler may answer from
        // another thread.
        List<Object> replies = Collections.synchronizedList(new ArrayList<>());
        // invokeFromDart hands the call to the channel's handler as though Dart had sent it. Each
        // outcome adds one entry, with errors and unimplemented calls turned into strings so they
        // differ from map replies.
        page.getFlutterEngine().getDartExecutor().invokeFromDart(channel, new MethodCall(method, args),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object reply) {
                        replies.add(reply);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        replies.add("error " + code + " " + message);
                    }

                    @Override
                    public void notImplemented() {
                        replies.add("notImplemented");
                    }
                });
        // The list can still be empty on return when the handler answers later.
        return replies;
    }

    @Test
    public void theLockAsksForBluetoothAndScansOnceItIsOn() {
        // Declares LE support and grants coarse location, then turns the adapter off, so sending a
        // command has to ask for Bluetooth.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // The router starts the page through the application. Its intent is then taken from the
        // shadow and built with setup, which runs the activity up to resumed.
        DRouter.build("/telematics/tbox").start(app);
        TelematicsActivity page = Robolectric.buildActivity(TelematicsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        Map<String, Object> args = new HashMap<>();
        // A JSON string naming the lock and listing one command, "open". Its ".*" patterns let any
        // reply match.
        args.put("json", "{\"name\":\"LOCK-1\",\"sec\":\"0123456789abcdef\","
                + "\"conn_cmd\":{\"cmd\":\"AUTH\",\"reg\":\".*\"},"
                + "\"cmds\":[{\"name\":\"open\",\"cmd\":\"OPEN\",\"reg\":\".*\"}],\"uuid\":{}}");
        call(page, "tbox_method_channel", "initController", args);
        // The same map is reused, and name selects the "open" command from the cmds list.
        args.put("name", "open");
        call(page, "tbox_method_channel", "sendCommand", args);
        ShadowActivity.IntentForResult enable = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The page must start the enable prompt with request code 8.
        assertEquals(8, enable.requestCode);

        // the user turns Bluetooth on: the lock's controller looks for the lock again
        shadowOf(adapter).setEnabled(true);
        // Returning RESULT_OK with the adapter now on must leave exactly one LE scan callback
        // registered.
        shadowOf(page).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void aJsonPostFromTheRentalChannelReachesItsPath() throws Exception {
        GatewayServer server = GatewayServer.start(0);
        try {
            // The gateway answers this path with the data map {count: 2}.
            server.putData("/rental/orders", Collections.singletonMap("count", 2));
            // Stores a ticket from the gateway as the login token. It is cleared in finally so it
            // does not leak into other tests.
            LoginStore.getInstance().putAndSave(app, LoginStore.CACHE_KEY_TOKEN, server.issueTicket("u1", 60));
            // The activity is built with a new engine on the /orders route and set up before any
            // call is sent.
            DeliveryActivity page = Robolectric.buildActivity(DeliveryActivity.class, DeliveryActivity
                    .withNewEngine(DeliveryActivity.class).initialRoute("/orders").build(app)).setup().get();
            Map<String, Object> args = new HashMap<>();
            args.put("host", ApiUrlFactory.getApiDomain());
            args.put("path", "/rental/orders");
            args.put("method", "post");
            args.put("params", Collections.singletonMap("city", 12));
            // With postBody true the params go out as a JSON body, which is why the logged body
            // contains "city":12.
            args.put("postBody", true);
            List<Object> replies = call(page, RentalModulePlugin.NAME, "request", args);
            // The reply follows network work, so the test polls up to 400 times with 25 ms sleeps
            // (about 10 s), idling the main looper each time so the reply can be delivered.
            for (int i = 0; i < 400 && replies.isEmpty(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The reply is a map whose errno and data fields are compared as strings.
            Map<?, ?> reply = (Map<?, ?>) replies.get(0);
            assertEquals("0", String.valueOf(reply.get("errno")));
            assertEquals("{\"count\":2}", String.valueOf(reply.get("data")));
            // The last request the gateway logged is the one made here.
            GatewayServer.Received post = server.received().get(server.received().size() - 1);
            assertEquals("POST", post.method);
            assertTrue(post.body, post.body.contains("\"city\":12"));
        } finally {
            // The token is cleared and the server closed even when an assertion fails.
            LoginStore.getInstance().clearToken();
            server.close();
        }
    }
}
