/*
 * Gives hybrid pages a fetch call that forwards a request to a service and answers the page's
 * callback with a JSON envelope. fetch reads api, host, method and data from the page's
 * parameters. thanosRequest converts data into a plain map with toMap and toList, builds an RPC
 * service for host plus api through HttpRpcServiceHelper, and issues a GET or POST. Success,
 * failure and unsupported-method replies all go through BeanThanos.buildJson, so each reply has
 * the same keys.
 */
package com.garvilix.delta.workbench.thanos.module;

import android.text.TextUtils;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.garvilix.delta.workbench.thanos.http.ThanosRequestService;
import com.garvilix.delta.workbench.thanos.model.BeanThanos;
import com.garvilix.delta.workbench.thanos.net.BaseRpcServiceCallback;
import com.garvilix.delta.workbench.thanos.net.HttpRpcServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayRequest extends BaseHybridModule {
    public static final String EXPORTNAME = "GatewayRequest";

    public GatewayRequest(HybridableContainer container) {
        super(container);
    }

    @JsInterface("fetch")
    public void fetch(JSONObject params, final CallbackFunction callback) {
        String api = params.optString("api");
        String host = params.optString("host");
        // A missing or empty method defaults to get. Matching is case-insensitive, and any value
        // other than get or post gets an error reply.
        String httpMethod = TextUtils.isEmpty(params.optString("method")) ? "get" : params.optString("method");
        // opt keeps the raw value, so data may be an object, an array, a string or absent. Only an
        // object is sent as parameters.
        Object data = params.opt("data");
        thanosRequest(host, api, httpMethod, data, callback);
    }


    private void thanosRequest(final String host, final String api, final String httpMethod, final Object object, final CallbackFunction callback){
        JSONObject jsonObject = new JSONObject();
        // Any value that is not a JSONObject, including a JSONArray or null, is replaced by an
        // empty object, and the request then goes out with no parameters.
        if(object!=null && object instanceof JSONObject){
            jsonObject = (JSONObject) object;
        }
        Map<String, Object> map;
        try {
            map = toMap(jsonObject);
        } catch (JSONException e) {
            map = new HashMap<>();
        }
        if ("get".equalsIgnoreCase(httpMethod)) {
            // An empty host falls back to the default host inside the helper. Otherwise host H and
            // api /x are joined to give H/x.
            ThanosRequestService requestService = HttpRpcServiceHelper.getRpcServiceThanos(ThanosRequestService.class, host, api);
            requestService.thanosGet(map,new BaseRpcServiceCallback<BeanThanos>() {
                @Override
                public void onReqSuccess(BeanThanos resp) {
                    // A null reply is answered with an empty envelope: both flags false and status
                    // 0.
                    if(resp == null){
                        callback.onCallBack(new BeanThanos().buildJson());
                    }else {
                        callback.onCallBack(resp.buildJson());
                    }
                }

                @Override
                public void onReqFailure(int code, String message) {
                    // A failure reply carries the callback's code as status and its message as
                    // msg, with success false. For example, a network error gives status -1001.
                    BeanThanos beanThanos = new BeanThanos();
                    beanThanos.status = code;
                    beanThanos.msg = message;
                    callback.onCallBack(beanThanos.buildJson());
                }
            });

        } else if ("post".equalsIgnoreCase(httpMethod)) {
            ThanosRequestService requestService = HttpRpcServiceHelper.getRpcServiceThanos(ThanosRequestService.class, host, api);
            // Same handling as the get branch; only the thanosPost call differs.
            requestService.thanosPost(map, new BaseRpcServiceCallback<BeanThanos>() {
                @Override
                public void onReqSuccess(BeanThanos resp) {
                    if(resp == null){
                        callback.onCallBack(new BeanThanos().buildJson());
                    }else {
                        callback.onCallBack(resp.buildJson());
                    }
                }

                @Override
                public void onReqFailure(int code, String message) {
                    BeanThanos beanThanos = new BeanThanos();
                    beanThanos.status = code;
                    beanThanos.msg = message;
                    callback.onCallBack(beanThanos.buildJson());
                }
            });
        } else {
            // For example, method put replies with msg "unsupported method: put" and status 0, and
            // no request is sent.
            BeanThanos beanThanos = new BeanThanos();
            beanThanos.msg = "unsupported method: " + httpMethod;
            callback.onCallBack(beanThanos.buildJson());
        }
    }



    /**
     * Converts nested objects to maps and arrays to lists, recursively, so the result holds only
     * Java collections and leaf values. JSONObject.NULL values are kept as that sentinel object
     * and are not converted to null.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Keeps element order and converts nested arrays and objects the same way toMap does.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

}
