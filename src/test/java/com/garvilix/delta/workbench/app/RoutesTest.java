/*
 * Follows routes that pass through the home screen. Each route starts WBHomeActivity again; the
 * test hands that intent to the running home with newIntent and lets a second of looper time pass
 * so the route the home scheduled starts its own activity. Deep links through
 * SchemeDispatcherActivity, a tapped push message and a DRouter call all end in a Flutter page
 * whose initial route carries the link's data. A DeliveryActivity's method channel is also invoked
 * as if from Dart to open native screens for result, and their results come back to the test's
 * Result as maps.
 */
package com.garvilix.delta.workbench.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.didi.drouter.api.DRouter;
import com.didi.sdk.messagecenter.MessageCenter;
import com.didi.sdk.messagecenter.model.ExternalMessage;
import com.garvilix.delta.workbench.app.scheme.SchemeDispatcherActivity;
import com.garvilix.delta.workbench.devmode.ServerSwitchActivity;
import com.garvilix.delta.workbench.flutter.DeliveryActivity;
import com.garvilix.delta.workbench.scan.ScanActivity;
import com.garvilix.delta.workbench.scan.ScanUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Deep links, push taps and Flutter page routes, run from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest extends StartFlow {

    /** The home brought to the front by a route gets its new intent; the scheduled route then runs. */
    private Intent routeThroughHome(ActivityController<WBHomeActivity> home, Intent toHome) {
        // Every route here must come back through the home first; any other component means the
        // route went around it.
        assertEquals(WBHomeActivity.class.getName(), toHome.getComponent().getClassName());
        home.newIntent(toHome);
        // One second of looper time covers the delay with which the home runs the route after
        // newIntent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Null when the route opened nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aFlutterLinkWithNothingToOpenOpensNothing() {
        ActivityController<WBHomeActivity> home = startHome();
        launch(SchemeDispatcherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("blueking://router/page/flutter")));
        // the dispatcher's route reaches PageFlutter, which schedules its page through the home again
        Intent again = routeThroughHome(home, shadowOf(app).getNextStartedActivity());
        // The link names no page, so the second pass through the home must start nothing.
        assertNull(routeThroughHome(home, again));
    }

    @Test
    public void aPushTapOpensItsLinkAndALaterRouteOpensItsOwnPage() {
        ActivityController<WBHomeActivity> home = startHome();
        ExternalMessage push = new ExternalMessage();
        // The link's url and data are passed on together as JSON and become the Flutter page's
        // initial route.
        push.body = "{\"title\":\"t\",\"content\":\"c\",\"linkContent\":{\"url\":\"blueking://router/page/flutter\","
                + "\"data\":{\"id\":\"7\"}}}";
        // The true flag marks the message as tapped, which starts the route through the home.
        MessageCenter.onExternalMessage(push, true);
        Intent pushPage = routeThroughHome(home, shadowOf(app).getNextStartedActivity());
        assertEquals("{\"url\":\"blueking://router/page/flutter\",\"data\":{\"id\":\"7\"}}",
                pushPage.getStringExtra(FlutterActivity.EXTRA_INITIAL_ROUTE));
        // Drains the intents still queued so the later route's intent is the next one read.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the same tap as seen by the handlers of earlier test applications
        }

        // With a url query parameter the initial route is that path alone, not the JSON a push
        // carries.
        DRouter.build("blueking://router/page/flutter?url=/orders").start(home.get());
        assertEquals("/orders", routeThroughHome(home, shadowOf(app).getNextStartedActivity())
                .getStringExtra(FlutterActivity.EXTRA_INITIAL_ROUTE));
    }

    @Test
    public void aFlutterPageGetsTheResultsOfTheScannerAndOfANativeRoute() {
        startHome();
        // Built with a new engine, so the method channel is registered on that engine's executor.
        Activity flutter = launch(DeliveryActivity.class, DeliveryActivity.withNewEngine(DeliveryActivity.class)
                .initialRoute("/orders").build(app)).get();
        List<Object> replies = new ArrayList<>();
        // Collects replies in order; error and notImplemented add markers too, so any path the
        // call takes leaves an entry to compare.
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object reply) {
                replies.add(reply);
            }

            @Override
            public void error(String code, String message, Object details) {
                replies.add(code);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        };
        Map<String, Object> args = new HashMap<>();
        args.put("url", "/scan");
        // requestCode 3 is echoed back in each reply next to the result.
        args.put("requestCode", 3);
        DeliveryActivity page = (DeliveryActivity) flutter;
        page.getFlutterEngine().getDartExecutor().invokeFromDart("workbench_rental_methodchannel",
                new MethodCall("openPage", args), result);
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(flutter).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScanUtil.SCAN_RESULT, "QR-1"));
        // Sorting the keys with TreeMap makes the string compare independent of map order: the
        // scanned text comes back under result beside requestCode 3.
        assertEquals("{requestCode=3, result=QR-1, resultCode=0}",
                new TreeMap<>((Map<?, ?>) replies.get(0)).toString());

        // The same args, now routed to the env switch: each extra of its result, here picked=v,
        // comes back in the reply beside requestCode and resultCode.
        args.put("url", "/devTools");
        page.getFlutterEngine().getDartExecutor().invokeFromDart("workbench_rental_methodchannel",
                new MethodCall("openPage", args), result);
        Intent devTools = shadowOf(app).getNextStartedActivity();
        assertEquals(ServerSwitchActivity.class.getName(), devTools.getComponent().getClassName());
        shadowOf(flutter).receiveResult(devTools, Activity.RESULT_OK, new Intent().putExtra("picked", "v"));
        assertEquals("{picked=v, requestCode=3, resultCode=0}", new TreeMap<>((Map<?, ?>) replies.get(1)).toString());
    }
}
