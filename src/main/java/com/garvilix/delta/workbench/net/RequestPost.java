/*
 * Sends a JSON POST. The URL comes from NetParam through TheOneNetAdapter, Accept and content-type
 * headers are added, the body is attached when one is given, and the built request is passed to
 * the adapter together with the param and callback.
 */
package com.garvilix.delta.workbench.net;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didichuxing.foundation.net.http.HttpBody;
import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest;
import com.garvilix.delta.workbench.net.impl.NetParam;
import com.garvilix.delta.workbench.net.impl.TheOneNetAdapter;

public class RequestPost {

    private static final String ACCEPT = "application/json; q=0.5";
    private static final String KEY_ACCEPT = "Accept";
    private static final String CONTENT_TYPE = "application/json; charset:utf-8";
    private static final String APPLICATION_JSON = "application/json";
    private static final String KEY_CONTENT_TYPE = "content-type";
    private static Logger sLogger = LoggerFactory.getLogger("RequestPost");

    /**
     * Convenience overload that builds a NetParam holding only the API name, with every other
     * setting left at the builder's defaults.
     */
    public static void post(String apiName, String se, NetCallback listener) {
        NetParam param = new NetParam.Builder()
                .setApiName(apiName).build();
        post(param, se, listener);
    }

    public static void post(NetParam param, String se, NetCallback listener) {
        // The URL is built with the adapter's GET-URL method, so any parameters the adapter adds
        // appear in the query string while the payload travels in the body.
        final String url = TheOneNetAdapter.createGetRequestUrl(param);
        sLogger.infoEvent("Post", "url", url, "body", se);
        HttpRpcRequest.Builder builder = new HttpRpcRequest.Builder().addHeader(KEY_ACCEPT, ACCEPT)
                .addHeader(KEY_CONTENT_TYPE, CONTENT_TYPE).setUrl(url);
        // With a null body, post() is never called on the builder, and the request is sent without
        // a payload.
        if (se != null) {
            builder.post(HttpBody.newInstance(APPLICATION_JSON, se));
        }
        // The same NetParam is passed on, so the adapter can act on its settings such as
        // auto-adding the ticket.
        TheOneNetAdapter.getInstance().sendRequest(builder.build(), param, listener);
    }

}
