/*
 * Checks that a gateway request is reported to analytics. OmegaSDK's print-log listener collects
 * every log message. A signed-in request goes through HttpNetService to an api the local server
 * does not serve. The last message starting with "http " must carry the request URL, status 404
 * and the CFWB tag.
 */
package com.garvilix.delta.workbench.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.didi.one.login.store.LoginStore;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.garvilix.delta.workbench.model.BaseResponse;
import com.garvilix.delta.workbench.net.NetCallback;
import com.garvilix.delta.workbench.net.impl.HttpNetService;
import com.garvilix.delta.workbench.net.impl.NetParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class NetStatisticsTest {
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = GatewayServer.start(0);
    }

    @After
    public void tearDown() {
        // The log listener and the token are process-wide, so both are reset after the test.
        OmegaSDK.setPrintLogListener(null);
        LoginStore.getInstance().clearToken();
        server.close();
    }

    @Test
    public void everyExchangeIsReportedToAnalytics() throws Exception {
        // A copy-on-write list, because messages may be added off the main thread while the test
        // iterates.
        final List<String> events = new CopyOnWriteArrayList<>();
        OmegaSDK.setPrintLogListener((level, msg, t) -> events.add(msg));
        LoginStore.getInstance().putAndSave(RuntimeEnvironment.getApplication(), LoginStore.CACHE_KEY_TOKEN,
                server.issueTicket("u1", 60));

        final CountDownLatch latch = new CountDownLatch(1);
        HttpNetService.getInstance().sendRequest(new NetParam.Builder().setApiName("/rental/none").build(),
                new NetCallback<Object>(false) {
                    @Override
                    public void onSuccess(Object data) {
                        latch.countDown();
                    }

                    @Override
                    public void onError(String url, BaseResponse response) {
                        latch.countDown();
                    }
                });
        // Up to 400 rounds of 25 ms, idling the main looper each round because the callback is
        // delivered there.
        for (int i = 0; i < 400 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(25, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
        String http = null;
        // Keeps the last matching event, so earlier http events do not decide the result.
        for (String event : events) {
            if (event.startsWith("http ")) {
                http = event;
            }
        }
        // The whole event list is the failure message, showing what was actually logged.
        assertTrue(String.valueOf(events), http != null && http.contains("url=https://gw.am.corp-a.example/rental/none")
                && http.contains("status=404") && http.contains("tag=CFWB"));
    }
}
