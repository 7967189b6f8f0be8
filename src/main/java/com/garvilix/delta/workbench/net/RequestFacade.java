/*
 * Builds the request that exchanges an external ticket: a JSON body with the ticket, posted to a
 * fixed API path through RequestPost.
 */
package com.garvilix.delta.workbench.net;

import com.garvilix.delta.workbench.net.impl.NetParam;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFacade {
    public static void exchangeTicket(String lanJingTicket, NetCallback netCallback) {
        JSONObject body = new JSONObject();
        try {
            // Under org.json, a null ticket removes the key, so the body sent is just {}.
            body.put("ticket", lanJingTicket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The NetParam is built with setAutoAddTicket(false), because the ticket being exchanged
        // is sent in the body.
        RequestPost.post(new NetParam
                        .Builder()
                        .setAutoAddTicket(false)
                        .setApiName("/lanjing/passport/exchangeTicket")
                        .build(),
                body.toString(), netCallback);
    }
}
