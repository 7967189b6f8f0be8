/*
 * Implements NetParamGenerator and is registered as its provider through @ServiceProvider: it
 * supplies common request parameters, headers and event tracing, and it sends requests through the
 * app's HTTP classes. request builds a NetParam from the given URL, path, method and parameters.
 * It then either posts a JSON body through TheOneNetAdapter or hands the NetParam to
 * HttpNetService. Both routes report through one wrapper listener, which forwards to the caller's
 * callback only when that callback is not null.
 */
package com.garvilix.delta.workbench.flutter;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.didichuxing.foundation.net.http.HttpBody;
import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;
import com.garvilix.delta.workbench.flutter.generator.NetParamGenerator;
import com.garvilix.delta.workbench.location.LocationController;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.model.BaseResponse;
import com.garvilix.delta.workbench.net.impl.HttpNetService;
import com.garvilix.delta.workbench.net.impl.IResponseListener;
import com.garvilix.delta.workbench.net.impl.NetParam;
import com.garvilix.delta.workbench.net.impl.RequestType;
import com.garvilix.delta.workbench.net.impl.TheOneNetAdapter;
import com.garvilix.delta.workbench.util.CoordinateUtil;
import com.garvilix.delta.workbench.util.DidiStatistics;
import com.garvilix.delta.workbench.util.MarketHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@ServiceProvider(NetParamGenerator.class)
public class DeliveryNetParamGenerator implements NetParamGenerator {
    @Override
    public Map<String, String> getCommonParams(boolean secUid) {
        Map<String, String> params = new HashMap<>();
        params.put("version", "2.3.6");
        params.put("source", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("model", Build.MANUFACTURER);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("lat", String.valueOf(LocationController.getInstance().getLat()));
        params.put("lng", String.valueOf(LocationController.getInstance().getLng()));
        params.put("coord_type", CoordinateUtil.getCoordinate());
        if (secUid) {
            params.put("token", LoginFacade.getToken());
        }
        params.put("channel", MarketHelper.getMarket());
        return params;
    }

    @Override
    public void traceEvent(String opCode, String clickType) {
        DidiStatistics.onEvent(opCode, clickType);
    }

    @Override
    public void request(String baseUrl, String path, String method, Map<String, Object> params, boolean isJsonMode, IResponseListener callback) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = getBaseUrl();
        }
        // Only the exact lowercase string "get" selects GET, so "GET", "post" or a null method all
        // become POST.
        boolean isPost = !"get".equals(method);
        NetParam netParam = new NetParam.Builder()
                .setBaseUrl(baseUrl)
                .setApiName(path)
                .setRequestType(isPost ? RequestType.REQUEST_TYPE_POST : RequestType.REQUEST_TYPE_GET)
                .addQueryParameter(params)
                .build();
        // Gives both sending routes a listener even when the caller passed no callback, and
        // forwards each success or error only if callback is not null.
        final IResponseListener fakeListener = new IResponseListener<String>() {
            @Override
            public void onSuccess(String requestId, String response, String originData) {
                if (callback != null) {
                    callback.onSuccess(requestId, response, originData);
                }
            }

            @Override
            public void onError(String errorMessage, BaseResponse errorResponse) {
                if (callback != null) {
                    callback.onError(errorMessage, errorResponse);
                }
            }

            @Override
            public Type getType() {
                return null;
            }
        };
        if (isPost && isJsonMode) {
            String url = new Uri.Builder()
                    .encodedPath(baseUrl)
                    .appendEncodedPath(path).toString();
            HttpRpcRequest.Builder builder = new HttpRpcRequest.Builder()
                    .addHeader("Accept", "application/json; q=0.5")
                    .addHeader("content-type", "application/json; q=0.5; charset:utf-8")
                    .setUrl(url);
            Map<String, Object> queryParameters = netParam.getQueryParameters();
            JSONObject jsonObject = new JSONObject();
            // A value is sent as a JSON array when its toString parses as one, so "[1,2]" becomes
            // [1,2]. Any other value, such as "abc", fails to parse and is put unchanged. A null
            // value makes toString throw inside the try, so it is also put unchanged.
            if (queryParameters != null && !queryParameters.isEmpty()) {
                for (Map.Entry<String, Object> entry : queryParameters.entrySet()) {
                    JSONArray jList = null;
                    try {
                        jList = JSONArray.parseArray(entry.getValue().toString());
                    } catch (Exception e) {
                    }
                    if (jList == null) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    } else {
                        jsonObject.put(entry.getKey(), jList);
                    }
                }
            }
            HttpBody body = HttpBody.newInstance("application/json", jsonObject.toString());
            builder.post(body);
            TheOneNetAdapter.getInstance().sendRequest(builder.build(), netParam, fakeListener);
        } else {
            // GET requests, and POST requests with isJsonMode false, go through HttpNetService
            // with the parameters held in netParam.
            HttpNetService.getInstance().sendRequest(netParam, fakeListener);
        }
    }

    @Override
    public HashMap<String, String> getHeader() {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("ticket", LoginFacade.getToken());
        headerMap.put("Accept", "application/json; q=0.5");
        headerMap.put("Content-type", "application/json; charset:utf-8");
        return headerMap;
    }

    @Override
    public String generateSig(Map<String, String> params) {
        return "";
    }

    @Override
    public String getBaseUrl() {
        return null;
    }
}
