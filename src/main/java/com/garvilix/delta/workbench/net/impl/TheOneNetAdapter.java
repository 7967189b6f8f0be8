/*
 * Turns a NetParam into an HTTP request, queues it through one shared RPC client and reports the
 * outcome to an IResponseListener. sendRequest picks GET or POST from the request type, merges
 * common and caller parameters via createRequestParams, and enqueues the call with a callback
 * built by createRpcCallBack. That callback sends unsuccessful statuses and I/O failures to
 * processNetFailure, and successful responses to processNetSuccess, which decodes the body
 * according to the listener's target type. Both paths end in callBackListener, which delivers on
 * the UI thread or directly, depending on the NetParam's callback thread type. The tag returned by
 * sendRequest is what cancel later passes to the client.
 */
package com.garvilix.delta.workbench.net.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.util.TextUtil;
import com.didi.sdk.util.UiThreadHandler;
import com.didichuxing.foundation.gson.GsonDeserializer;
import com.didichuxing.foundation.io.ByteArrayDeserializer;
import com.didichuxing.foundation.io.StringDeserializer;
import com.didichuxing.foundation.net.MimeType;
import com.didichuxing.foundation.net.http.HttpBody;
import com.didichuxing.foundation.net.rpc.http.FormSerializer;
import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest;
import com.didichuxing.foundation.net.rpc.http.HttpRpcResponse;
import com.didichuxing.foundation.rpc.Rpc;
import com.didichuxing.foundation.rpc.RpcClient;
import com.didichuxing.foundation.rpc.RpcServiceFactory;
import com.didichuxing.foundation.rpc.annotation.ThreadType;
import com.didichuxing.foundation.util.TypeResolver;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.model.BaseResponse;
import com.garvilix.delta.workbench.util.AppUtil;
import com.garvilix.delta.workbench.util.DidiStatistics;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

public class TheOneNetAdapter<T> implements IComNetFacade<T> {
    /**
     * Created eagerly when the class loads, so the RPC client exists before the first request.
     */
    private final static TheOneNetAdapter INSTANCE = new TheOneNetAdapter();
    private Logger mLogger = LoggerFactory.getLogger(getClass());

    /**
     * Requires BaseApplication's context to be available at class load, since the client is built
     * here from it.
     */
    private TheOneNetAdapter() {
        final RpcServiceFactory rpcServiceFactory = new RpcServiceFactory(BaseApplication.getAppContext());
        mClient = rpcServiceFactory.getRpcClient("http");
    }

    public static TheOneNetAdapter getInstance() {
        return INSTANCE;
    }

    /**
     * Shared by every request; each send derives a fresh client from its builder, and cancel goes
     * to this instance directly.
     */
    final RpcClient<HttpRpcRequest, HttpRpcResponse> mClient;

    /**
     * Accepts an already built request, logs its method and URL with the query removed, then
     * queues it without blocking. The returned tag is the handle cancel expects.
     */
    public Object sendRequest(HttpRpcRequest rpcRequest, final NetParam netParam, final IResponseListener<T> responseListener) {
        mLogger.infoEvent("sendRequest", "Method", rpcRequest.getMethod(), "url", withoutQuery(rpcRequest.getUrl()));
        final Rpc rpc = mClient.newBuilder().build().newRpc(rpcRequest);
        rpc.enqueue(createRpcCallBack(netParam, responseListener));
        return rpcRequest.getTag();
    }

    @Override
    public Object sendRequest(final NetParam netParam, final IResponseListener<T> responseListener) {
        if (netParam == null) {
            return null;
        }
        HttpRpcRequest.Builder builder = new HttpRpcRequest.Builder();
        addHttpBody(netParam, builder);
        HttpRpcRequest httpRpcRequest = builder.build();
        final Object tag = sendRequest(httpRpcRequest, netParam, responseListener);
        return tag;
    }

    /**
     * GET types put all parameters into the URL's query string, while POST keeps the URL bare and
     * sends the same merged parameters as a form body.
     */
    private void addHttpBody(NetParam netParam, HttpRpcRequest.Builder builder) {
        switch (netParam.getRequestType()) {
            case REQUEST_TYPE_GET:
            case REQUEST_TYPE_SIMPLE_GET_DATA: {
                final String url = createGetRequestUrl(netParam);
                mLogger.infoEvent("Get Request for", withoutQuery(url));
                builder.get(url);
            }
            break;
            case REQUEST_TYPE_POST: {
                final String url = createRequestUrl(netParam);
                mLogger.infoEvent("Post Request for", url);
                final Map<String, Object> params = createRequestParams(netParam);
                final HttpBody httpBody = parseRequestParams(params);
                builder.post(url, httpBody);
            }
            break;
        }
    }

    // 去掉查询参数，避免 ticket 等参数写入日志
    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        int queryStart = url.indexOf('?');
        return queryStart < 0 ? url : url.substring(0, queryStart);
    }

    /**
     * A response with an unsuccessful status reports that status code, while an IOException,
     * meaning no response at all, reports -1, which processNetFailure turns into "-100". Both
     * cases also send a statistics event.
     */
    private Rpc.Callback<HttpRpcRequest, HttpRpcResponse> createRpcCallBack(final NetParam netParam, final IResponseListener<T> responseListener) {
        return new Rpc.Callback<HttpRpcRequest, HttpRpcResponse>() {

            @Override
            public void onSuccess(HttpRpcResponse httpRpcResponse) {
                if (!httpRpcResponse.isSuccessful()) {
                    String msg = AppUtil.getString(R.string.net_error);
                    processNetFailure(netParam, msg, httpRpcResponse.getStatus(), responseListener);
                    mLogger.infoEvent("createRpcCallBack", "status", httpRpcResponse.getStatus(), "api", netParam.getApiName());
                    DidiStatistics.onEvent("net_error_code", httpRpcResponse.getStatus() + "_" + netParam.getApiName());
                } else {
                    processNetSuccess(netParam, httpRpcResponse, responseListener);
                }
            }

            @Override
            public void onFailure(HttpRpcRequest httpRpcRequest, IOException e) {
                String msg = AppUtil.getString(R.string.net_error_no_connection);
                processNetFailure(netParam, msg, -1, responseListener);
                mLogger.errorEvent("createRpcCallBack", "onFailure", AppUtil.createCrashMessage(e));
                DidiStatistics.onEvent("net_error", netParam.getApiName() + "_" + e.getClass().getSimpleName());
            }


        };
    }

    /**
     * Negative codes map to "-100" and other codes are kept as text, so a 404 reports "404". The
     * model and description passed on are null.
     */
    private void processNetFailure(final NetParam netParam, final String msg, final int statusCode, final IResponseListener<T> responseListener) {
        BaseResponse baseModel = new BaseResponse();
        baseModel.mErrCode = statusCode < 0 ? "-100" : String.valueOf(statusCode);
        baseModel.setErrmsg(msg);
        callBackListener(responseListener, baseModel, netParam, null, null, false);
    }

    /**
     * The target type comes from the listener's getType, or from its generic parameter when that
     * is null. A byte[] target receives the raw bytes, a target that can hold a String receives
     * the body text, and any other type is parsed as JSON with Gson. Any exception while decoding
     * is reported as error code "-200".
     */
    private void processNetSuccess(final NetParam netParam, final HttpRpcResponse httpRpcResponse, final IResponseListener<T> rilistener) {
        if (rilistener == null) {
            return;
        }
        Type type = rilistener.getType();
        if (type == null) {
            type = TypeResolver.getGenericTypeParameter(rilistener);
        }
        Class<?> rawClass = TypeResolver.getRawType(type);
        String desModel = null;
        try {
            Object modelObj = null;
            // Checked first so byte[] targets get raw bytes rather than being treated as JSON.
            if (rawClass.isArray() && byte.class.equals(rawClass.getComponentType())) { //byte数组
                modelObj = new ByteArrayDeserializer().deserialize(httpRpcResponse.getEntity().getContent());
                desModel = "Stream convert to byte[]";
            } else if (rawClass.isAssignableFrom(String.class)) {
                modelObj = new StringDeserializer().deserialize(httpRpcResponse.getEntity().getContent());
                desModel = (String) modelObj;
            } else {
                // The body stream can be read only once, so it is copied into a buffer; a clone
                // feeds the text used for logging and desModel, and the original feeds Gson.
                Buffer buffer = new Buffer();
                InputStream body = httpRpcResponse.getEntity().getContent();
                buffer.readFrom(body);
                body.close();
                desModel = new StringDeserializer().deserialize(buffer.clone().inputStream());
                modelObj = new GsonDeserializer<T>(type) {
                }.deserialize(buffer.inputStream());
                buffer.close();
            }
            mLogger.infoEvent("processNetSuccess", "api", netParam.getApiName(), "desModel", desModel);
            callBackListener(rilistener, null, netParam, modelObj, desModel, true);
        } catch (Exception e) {
            BaseResponse baseModel = new BaseResponse();
            baseModel.mErrCode = "-200";
            baseModel.setErrmsg(AppUtil.getString(R.string.net_data_exception));
            mLogger.errorEvent("processNetSuccess", "api", netParam.getApiName(), "desModel", desModel, "Exception", AppUtil.createCrashMessage(e));
            callBackListener(rilistener, baseModel, netParam, null, "", false);
            DidiStatistics.onEvent("net_error_data",
                    netParam.getApiName() + "_" + e.getLocalizedMessage());
        }
    }

    /**
     * On success the model and text are delivered; on failure the BaseResponse is. With
     * ThreadType.MAIN the delivery is posted to the UI thread; any other type calls the listener
     * directly on the thread running this method.
     */
    private void callBackListener(final IResponseListener rilistener, final BaseResponse baseModel, final NetParam netParam, final Object modelObj, final String desModel, final boolean isSuccess) {
        if (rilistener == null) {
            return;
        }
        final ThreadType threadType = getRequestThreadType(netParam);
        if (isSuccess) {
            if (rilistener != null) {
                if (threadType == ThreadType.MAIN) {
                    UiThreadHandler.post(()->onSuccess(rilistener, netParam, modelObj, desModel));
                } else {
                    onSuccess(rilistener, netParam, modelObj, desModel);
                }
            } else {
                throw new IllegalArgumentException(("IResponseListener<Object> tempCallback param is not null"));
            }
        } else {
            if (threadType == ThreadType.MAIN) {
                UiThreadHandler.post(()->onError(rilistener, baseModel, netParam));
            } else {
                onError(rilistener, baseModel, netParam);
            }
        }
    }

    /**
     * Passes the serial id only when it is non-empty; otherwise the listener receives null rather
     * than an empty string.
     */
    private void onSuccess(IResponseListener rilistener, NetParam netParam, Object modelObj,
                           String desModel) {
        if (netParam != null && !TextUtil.isEmpty(netParam.getSerialId())) {
            rilistener.onSuccess(netParam.getSerialId(), modelObj, desModel);
        } else {
            rilistener.onSuccess(null, modelObj, desModel);
        }
    }

    private void onError(IResponseListener rilistener, BaseResponse baseModel,
                         NetParam netParam) {
        if (netParam != null && !TextUtil.isEmpty(netParam.getSerialId())) {
            rilistener.onError(netParam.getSerialId(), baseModel);
        } else {
            rilistener.onError(null, baseModel);
        }
    }

    public static String createGetRequestUrl(final NetParam netParam) {
        if (netParam == null) {
            return null;
        }
        String baseUrl = createRequestUrl(netParam);
        if (TextUtils.isEmpty(baseUrl)) {
            throw new NullPointerException("Request Url is not null");
        }
        Map<String, Object> params = createRequestParams(netParam);
        Map<String, String> getMap = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            if (!TextUtils.isEmpty(key) && val != null) {
                getMap.put(key, val.toString());
            }
        }

        String paramTemp = createRequestGetParams(getMap);
        if (TextUtils.isEmpty(paramTemp)) {
            return baseUrl;
        }
        StringBuilder stringBuilder = new StringBuilder(baseUrl);

        String joinUrl = stringBuilder.append('?').append(paramTemp).toString();
        return joinUrl;
    }

    /**
     * Builds the form body lazily: the parameters are serialized each time getContent is called,
     * and close releases nothing.
     */
    private HttpBody parseRequestParams(final Map<String, Object> params) {
        final FormSerializer jsonFormSerializer = new FormSerializer();
        return new HttpBody() {

            @Override
            public MimeType getContentType() {
                return MimeType.parse("application/x-www-form-urlencoded");
            }

            @Override
            public InputStream getContent() throws IOException {
                return jsonFormSerializer.serialize(params);
            }

            @Override
            public void close() throws IOException {

            }
        };
    }


    /**
     * Plain concatenation with no separator added, so the base URL must end with "/" or the API
     * name must start with one. A null NetParam yields "".
     */
    public static String createRequestUrl(final NetParam netParam) {
        if (netParam == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(netParam.getBaseUrl());
        sb.append(!TextUtils.isEmpty(netParam.getApiName()) ? netParam.getApiName() : "");
        return sb.toString();
    }


    /**
     * 回调所在线程类型，参数为空时默认主线程
     *
     * @param netParam
     * @return
     */
    private ThreadType getRequestThreadType(final NetParam netParam) {
        if (netParam == null) {
            return ThreadType.MAIN;
        }
        return netParam.getCallbackThreadType();
    }

    /**
     * Keys are sorted so the same parameters always produce the same query. Uri.Builder encodes
     * each pair, and its text starts with '?' when only a query is set, so that character is
     * stripped to leave "a=1&b=2". A null or empty map returns "".
     */
    public static String createRequestGetParams(Map<String, String> params) {
        if (params == null || params.size() < 1) {
            return "";
        }
        ArrayList<String> sortKey = new ArrayList<>(params.keySet());
        Collections.sort(sortKey);

        Uri.Builder builder = new Uri.Builder();

        for (String key : sortKey) {
            builder.appendQueryParameter(key, params.get(key));
        }

        String json = builder.toString();
        if (json.startsWith("?")) {
            json = json.substring(1);
        }

        return json;
    }

    /**
     * Common parameters go in first and caller parameters second, so a caller value for a common
     * key such as "channel" replaces the default. Returns a new mutable map, or null when the
     * NetParam is null.
     */
    public static Map<String, Object> createRequestParams(final NetParam netParam) {
        if (netParam == null) {
            return null;
        }
        Map<String, Object> totalParams = new HashMap<String, Object>();
        if (netParam.isAutoAddCommonParameters()) {
            totalParams.putAll(NetParam.getCommonParams(netParam.isAutoAddTicket()));
        }

        if (netParam.getQueryParameters() != null) {
            totalParams.putAll(netParam.getQueryParameters());
        }
        return totalParams;
    }

    /**
     * A null tag, or an Integer -1, is rejected without contacting the client. Any other tag is
     * handed to the client and true is returned whether or not a matching request was still
     * running.
     */
    @Override
    public boolean cancel(Object tag) {
        if (tag == null) {
            return false;
        }
        if (tag instanceof Integer && (Integer) tag == -1) {
            return false;
        }
        mClient.cancel(tag);
        return true;
    }

    @Override
    public boolean cancelAll() {
        return false;
    }
}
