/*
 * Sends a dynamic page's POST through HttpRpcServiceHelper and ThanosRequestService to a local
 * GatewayServer. The first call is signed in with an issued ticket. It must arrive as a JSON body
 * with the ticket and the page's apiVersion and apiName headers, and its response must parse into
 * BeanThanos. The second call uses a ticket the server never issued. It must end in onReqFailure
 * with the login-invalid status and send the account kick-off broadcast. The post helper bridges
 * the asynchronous callback to the test with a latch and a two-slot result array.
 */
package com.garvilix.delta.workbench.thanos.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.didi.one.login.store.LoginStore;
import com.garvilix.delta.workbench.thanos.http.ThanosRequestService;
import com.garvilix.delta.workbench.thanos.model.BeanThanos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.GatewayServer;

/** The dynamic pages' gateway calls, made as GatewayRequest makes them. */
@RunWith(RobolectricTestRunner.class)
public class ThanosGatewayTest {
    private Application app;
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = GatewayServer.start(0);
        // Every POST to this path answers with total 3, read back from BeanThanos.data as a
        // JSONObject.
        server.putData("/mtn/storage/list", Collections.singletonMap("total", 3));
    }

    @After
    public void tearDown() {
        LoginStore.getInstance().clearToken();
        server.close();
    }

    /**
     * Pumps the main looper in 25 ms waits for up to 400 rounds, because the callbacks are
     * delivered there.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 400 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(25, TimeUnit.MILLISECONDS);
        }
        assertEquals("callback not called", 0, latch.getCount());
    }

    private Object[] post(Map<String, Object> body) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        // Slot 0 holds the success response and slot 1 the failure code. The other slot stays
        // null, so each caller reads the slot it expects.
        final Object[] result = new Object[2];
        HttpRpcServiceHelper.getRpcServiceThanos(ThanosRequestService.class, "", "/mtn/storage/list")
                .thanosPost(body, new BaseRpcServiceCallback<BeanThanos>() {
                    @Override
                    public void onReqSuccess(BeanThanos resp) {
                        result[0] = resp;
                        latch.countDown();
                    }

                    @Override
                    public void onReqFailure(int code, String message) {
                        result[1] = code;
                        latch.countDown();
                    }
                });
        await(latch);
        return result;
    }

    @Test
    public void postsJsonWithThePageHeadersAndLogsOutOnStatus10008() throws Exception {
        String ticket = server.issueTicket("u1", 60);
        LoginStore.getInstance().putAndSave(app, LoginStore.CACHE_KEY_TOKEN, ticket);
        Map<String, Object> body = new HashMap<>();
        body.put("orgId", 9);

        BeanThanos resp = (BeanThanos) post(body)[0];
        assertTrue(resp.isApiSuccess);
        assertEquals(3, ((JSONObject) resp.data).getIntValue("total"));
        // Index 0, because this is the first request the server started in setUp has received.
        GatewayServer.Received received = server.received().get(0);
        assertEquals("POST", received.method);
        // The map is sent as compact JSON, not as form fields.
        assertEquals("{\"orgId\":9}", received.body);
        assertEquals(ticket, received.header("ticket"));
        assertEquals("2.3.6", received.header("apiVersion"));
        assertEquals("com.garvilix.delta.workbench", received.header("apiName"));

        final CountDownLatch kicked = new CountDownLatch(1);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                kicked.countDown();
            }
        }, new IntentFilter("ACTION_ACCOUNT_KICK_OFF"));
        // A ticket the server never issued, so the next call is rejected as a login failure.
        LoginStore.getInstance().putAndSave(app, LoginStore.CACHE_KEY_TOKEN, "stale");
        assertEquals(GatewayServer.STATUS_LOGIN_INVALID, post(body)[1]);
        // The kick-off broadcast must already have been delivered by the time post returns.
        assertEquals(0, kicked.getCount());
    }
}
