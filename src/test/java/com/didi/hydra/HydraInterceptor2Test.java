/*
 * Robolectric tests of the interceptors on the app's http RPC client, run against a local gateway
 * server. Each test installs a HydraCallBack in HydraStore, makes a GET through the client and
 * reads the headers the server recorded for the last request. setUp starts the server with a ping
 * route and issues a ticket. tearDown clears the callback so that it does not carry over into the
 * next test.
 */
package com.didi.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest;
import com.didichuxing.foundation.net.rpc.http.HttpRpcResponse;
import com.didichuxing.foundation.rpc.RpcClient;
import com.didichuxing.foundation.rpc.RpcServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubserver.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class HydraInterceptor2Test {
    private static final String API = "https://gw.am.corp-a.example/rental/ping";

    private GatewayServer server;
    private String ticket;

    @Before
    public void setUp() throws Exception {
        server = GatewayServer.start(0);
        server.putData("/rental/ping", Collections.singletonMap("pong", true));
        // Every call sends this ticket as a query parameter on the request url.
        ticket = server.issueTicket("u1", 60);
    }

    @After
    public void tearDown() {
        HydraStore.setHydraCallBack(null);
        server.close();
    }

    /**
     * Returns fixed values, so each test decides whether headers may be added and which city and
     * product ids they carry.
     */
    private static HydraCallBack callBack(final boolean allow, final int cityId, final int biz) {
        return new HydraCallBack() {
            @Override
            public int getCityId() {
                return cityId;
            }

            @Override
            public boolean isAllow() {
                return allow;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public int getSelectBiz() {
                return biz;
            }
        };
    }

    /** The app's "http" RPC client, whose chain holds the interceptors the SPI registers. */
    private static RpcClient<HttpRpcRequest, HttpRpcResponse> client() {
        return new RpcServiceFactory(RuntimeEnvironment.getApplication()).getRpcClient("http");
    }

    private HttpRpcResponse call() throws Exception {
        return client().newRpc(new HttpRpcRequest.Builder().get(API + "?ticket=" + ticket).build()).execute();
    }

    private GatewayServer.Received last() {
        // Returns the request the server received most recently. It throws an index error if no
        // request has arrived yet.
        return server.received().get(server.received().size() - 1);
    }

    @Test
    public void sendsCityAndProductAndKeepsTheMinsysTheServerAnswers() throws Exception {
        HydraStore.setHydraCallBack(callBack(true, 12, 373));
        server.setMinSys("wb-min-5");

        assertTrue(call().isSuccessful());
        assertEquals("12", last().header("Cityid"));
        assertEquals("373", last().header("Productid"));
        // The first call sends no Minsys header because the store holds none yet. The server's
        // reply stores its value, as the next assert checks.
        assertNull(last().header("Minsys"));
        assertEquals("wb-min-5", HydraStore.getInstance().getMinSys());

        // The second call sends back the value that was stored from the first reply.
        call();
        assertEquals("wb-min-5", last().header("Minsys"));
    }

    @Test
    public void unknownIdsGoAsZeroAndNothingIsAddedWhenNotAllowed() throws Exception {
        // A city id of -1 and a product id of 0 both go out as "0".
        HydraStore.setHydraCallBack(callBack(true, -1, 0));
        call();
        assertEquals("0", last().header("Cityid"));
        assertEquals("0", last().header("Productid"));

        // With isAllow false, neither header is added, even though valid ids are given.
        HydraStore.setHydraCallBack(callBack(false, 12, 373));
        call();
        assertNull(last().header("Cityid"));
        assertNull(last().header("Productid"));
    }
}
