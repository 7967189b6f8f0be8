/*
 * Drives HttpNetService and RequestFacade against a local GatewayServer. It checks the query
 * parameters, body and headers each request carries, and how responses and errors reach
 * NetCallback. Each test signs in with a ticket the server issued and sends a request. It then
 * blocks in await, which pumps the main looper until the callback opens its latch, and inspects
 * the server's received log through last(). Login state, the Hydra callback and the server are
 * process-wide, so tearDown resets all three after every test.
 */
package com.garvilix.delta.workbench.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didi.hydra.HydraCallBack;
import com.didi.hydra.HydraStore;
import com.didi.one.login.store.LoginStore;
import com.garvilix.delta.workbench.model.BaseResponse;
import com.garvilix.delta.workbench.model.ExchangeToken;
import com.garvilix.delta.workbench.net.impl.HttpNetService;
import com.garvilix.delta.workbench.net.impl.NetParam;
import com.garvilix.delta.workbench.net.impl.RequestType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class GatewayClientTest {
    /**
     * Parameters every gateway request must carry whatever its method. ticket and city are checked
     * separately because they depend on sign-in and on the request.
     */
    private static final String[] COMMON = {"version", "source", "os_version", "model", "timestamp", "lat", "lng",
            "coord_type", "channel"};

    private Application app;
    private GatewayServer server;

    /**
     * setUp gives the server two of these, and the tests read id and count back from the parsed
     * list.
     */
    public static class Order {
        public String id;
        public int count;

        Order(String id, int count) {
            this.id = id;
            this.count = count;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = GatewayServer.start(0);
        // Both the GET and the POST fetch answer with this two-item list, so index 1 is o2 with
        // count 5.
        server.putData("/rental/orders", Arrays.asList(new Order("o1", 2), new Order("o2", 5)));
    }

    @After
    public void tearDown() {
        // LoginStore and HydraStore hold their state statically, so the ticket and the callback
        // would otherwise leak into the next test.
        LoginStore.getInstance().clearToken();
        HydraStore.setHydraCallBack(null);
        server.close();
    }

    private void signIn(String ticket) {
        // Saves the ticket the way a login is saved, so request building finds it in LoginStore.
        LoginStore.getInstance().putAndSave(app, LoginStore.CACHE_KEY_TOKEN, ticket);
    }

    /** Runs posted main-thread work until the latch opens (bounded). */
    private static void await(CountDownLatch latch) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s. Each round runs queued main-thread work, because
        // the callbacks are posted there.
        for (int i = 0; i < 400 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(25, TimeUnit.MILLISECONDS);
        }
        // One last idle runs anything queued after the countdown before the timeout check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("callback not called", 0, latch.getCount());
    }

    private GatewayServer.Received last() {
        // The most recent request the server logged; this throws an index error if no request has
        // arrived.
        return server.received().get(server.received().size() - 1);
    }

    private List<Order> fetchOrders(RequestType type) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-slot array lets the anonymous callback pass its result out to the enclosing
        // method.
        final Object[] got = new Object[1];
        // city is added as the int 12; the asserts expect the server to see it as the string "12".
        HttpNetService.getInstance().sendRequest(new NetParam.Builder().setRequestType(type)
                .setApiName("/rental/orders").addQueryParameter("city", 12).build(), new NetCallback<List<Order>>() {
            @Override
            public void onSuccess(List<Order> data) {
                got[0] = data;
                latch.countDown();
            }
        });
        await(latch);
        @SuppressWarnings("unchecked")
        List<Order> orders = (List<Order>) got[0];
        return orders;
    }

    @Test
    public void getAndPostSendTheCommonParametersAndParseTheResponse() throws Exception {
        String ticket = server.issueTicket("u1", 60);
        signIn(ticket);

        List<Order> orders = fetchOrders(RequestType.REQUEST_TYPE_GET);
        assertEquals(2, orders.size());
        assertEquals("o2", orders.get(1).id);
        assertEquals(5, orders.get(1).count);
        GatewayServer.Received get = last();
        assertEquals("GET", get.method);
        // A GET sends an empty body, so the common parameters must reach the server some other way
        // than the body.
        assertEquals("", get.body);
        for (String key : COMMON) {
            assertTrue(key, get.params.containsKey(key));
        }
        assertEquals("android", get.params.get("source"));
        assertEquals(ticket, get.params.get("ticket"));
        assertEquals("12", get.params.get("city"));

        assertEquals("o1", fetchOrders(RequestType.REQUEST_TYPE_POST).get(0).id);
        GatewayServer.Received post = last();
        assertEquals("POST", post.method);
        // On POST the common parameters are form-encoded in the body, while ticket and city still
        // show up in the server's parsed params.
        assertTrue(post.body, post.body.contains("source=android"));
        assertEquals(ticket, post.params.get("ticket"));
        assertEquals("12", post.params.get("city"));

        // The ticket exchange posts JSON and sends no ticket of its own.
        server.addSsoTicket("sso-1", "u7");
        final CountDownLatch latch = new CountDownLatch(1);
        final ExchangeToken[] token = new ExchangeToken[1];
        // Needs no sign-in of its own. The server knows sso-1 as belonging to u7 and answers with
        // a fresh ticket for that user.
        RequestFacade.exchangeTicket("sso-1", new NetCallback<ExchangeToken>() {
            @Override
            public void onSuccess(ExchangeToken data) {
                token[0] = data;
                latch.countDown();
            }
        });
        await(latch);
        assertEquals("u7", token[0].uid);
        // The duration is the server's fixed ticket lifetime, not the 60 passed when issuing u1's
        // ticket.
        assertEquals(GatewayServer.TICKET_DURATION_S, token[0].duration);
        assertFalse(token[0].ticket.isEmpty());
        assertEquals("{\"ticket\":\"sso-1\"}", last().body);
        assertFalse(last().params.containsKey("ticket"));
        assertEquals("android", last().params.get("source"));
    }

    @Test
    public void loginErrorsFromTheServerLogOutAndOtherErrorsDoNot() throws Exception {
        // Opened by any ACTION_ACCOUNT_KICK_OFF local broadcast, so its count tells whether the
        // client logged the user out.
        final CountDownLatch kicked = new CountDownLatch(1);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                kicked.countDown();
            }
        }, new IntentFilter("ACTION_ACCOUNT_KICK_OFF"));

        String ticket = server.issueTicket("u1", 60);
        signIn(ticket);
        // A 404 for an unknown api is an ordinary error: the callback gets code 404 and no kick
        // broadcast is sent.
        assertEquals("404", requestError("/rental/none").mErrCode);
        assertEquals(1, kicked.getCount());

        server.issueTicket("u1", 60); // signed in on another device: the first ticket is kicked
        // The request still carries the first ticket, so the server answers CODE_KICK. That must
        // send the kick broadcast and start SplashActivity.
        assertEquals(BaseResponse.CODE_KICK, requestError("/rental/orders").mErrCode);
        assertEquals(0, kicked.getCount());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.garvilix.delta.workbench.app.SplashActivity", next.getComponent().getClassName());
        // The default of true makes a missing p_splash extra fail the check.
        assertFalse(next.getBooleanExtra("p_splash", true));
    }

    private BaseResponse requestError(String api) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final BaseResponse[] error = new BaseResponse[1];
        HttpNetService.getInstance().sendRequest(new NetParam.Builder().setRequestType(RequestType.REQUEST_TYPE_GET)
                .setApiName(api).build(), new NetCallback<Object>(false) {
            @Override
            public void onSuccess(Object data) {
                latch.countDown();
            }

            @Override
            public void onError(String url, BaseResponse response) {
                error[0] = response;
                // super.onError is kept so the base class's error handling still runs after the
                // response is captured.
                super.onError(url, response);
                latch.countDown();
            }
        });
        await(latch);
        // LocalBroadcastManager and activity starts work through the main looper, so this idle
        // lets the error path's posted work finish before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return error[0];
    }

    @Test
    public void everyRpcCarriesTheGlobalHeaders() throws Exception {
        String ticket = server.issueTicket("u1", 60);
        signIn(ticket);
        // Supplies city 12 and selected business 373, which the asserts below expect in the Cityid
        // and Productid headers.
        HydraStore.setHydraCallBack(new HydraCallBack() {
            @Override
            public int getCityId() {
                return 12;
            }

            @Override
            public boolean isAllow() {
                return true;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public int getSelectBiz() {
                return 373;
            }
        });

        fetchOrders(RequestType.REQUEST_TYPE_GET);
        GatewayServer.Received received = last();
        assertEquals(ticket, received.header("ticket"));
        // bizId is 7 regardless of getSelectBiz, whose 373 goes into Productid instead.
        assertEquals("7", received.header("bizId"));
        // A normal signed-in request sends no sso-ticket header.
        assertNull(received.header("sso-ticket"));
        assertEquals("12", received.header("Cityid"));
        assertEquals("373", received.header("Productid"));
    }
}
