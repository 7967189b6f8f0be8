// Stand-in for the capture SDK's network API (2020 flow): the capture uploads (multipart), the OCR fetch, the VIN
// analysis and the car model rule check, sent with okhttp to the service host (mapped to the capture stand-in server
// through stubserver.HostRouting); answers reach the callback on the main thread.
package com.didi.safety.god2020.network;

import android.os.Handler;
import android.os.Looper;

import com.didi.safety.god.http.AbsRpcCallback;
import com.didi.safety.god.http.SafetyHttp;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.HostRouting;

public final class GodApi {

    private static final GodApi INSTANCE = new GodApi();

    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(HostRouting.interceptor()).build();
    private final Handler main = new Handler(Looper.getMainLooper());

    private GodApi() {
    }

    public static GodApi getInstance() {
        return INSTANCE;
    }

    public void upload2(Map<String, Object> params, RpcService.Callback<String> callback) {
        multipart("upload2", params, callback);
    }

    public void uploadLocalPic(Map<String, Object> params, RpcService.Callback<String> callback) {
        multipart("uploadLocalPic", params, callback);
    }

    public void getOcrInfo2(RpcService.Callback<String> callback) {
        form("getOcrInfo2", new HashMap<String, Object>(), callback);
    }

    public void vinAnalize2(String vin, AbsRpcCallback<?, ?> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("vin", vin);
        form("vinAnalize2", params, callback);
    }

    public void x1RuleCheck(String brandId, String seriesId, AbsRpcCallback<?, ?> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandId", brandId);
        params.put("seriesId", seriesId);
        form("x1RuleCheck", params, callback);
    }

    private void multipart(String path, Map<String, Object> params, RpcService.Callback<String> callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, Object> all = new HashMap<>(SafetyHttp.getCommonBodyParams());
        all.putAll(params);
        for (Map.Entry<String, Object> e : all.entrySet()) {
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                body.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(MediaType.get("application/octet-stream"), file));
            } else if (e.getValue() != null) {
                body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        send(path, body.build(), callback);
    }

    private void form(String path, Map<String, Object> params, RpcService.Callback<String> callback) {
        FormBody.Builder body = new FormBody.Builder();
        Map<String, Object> all = new HashMap<>(SafetyHttp.getCommonBodyParams());
        all.putAll(params);
        for (Map.Entry<String, Object> e : all.entrySet()) {
            if (e.getValue() != null) {
                body.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        send(path, body.build(), callback);
    }

    private void send(String path, RequestBody body, final RpcService.Callback<String> callback) {
        HttpUrl.Builder url = HttpUrl.get(SafetyHttp.getApiHost() + path).newBuilder();
        for (Map.Entry<String, Object> q : SafetyHttp.getQueryParams().entrySet()) {
            url.addQueryParameter(q.getKey(), String.valueOf(q.getValue()));
        }
        client.newCall(new Request.Builder().url(url.build()).post(body).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        onFailure(call, new IOException("HTTP " + r.code()));
                        return;
                    }
                    final String text = r.body() == null ? "" : r.body().string();
                    main.post(() -> callback.onSuccess(text));
                }
            }
        });
    }
}
