package com.didi.safety.god.http;

import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * The capture service: its host, the parameters every request carries, and what a result code asks the client to do.
 */
public class SafetyHttp {

    public static final String SDK_VERSION = "2020.1";

    private static final String API_HOST = "https://safety.corp-a.example/risk/god/";

    private static final Map<String, Object> commonBodyParams = new HashMap<>();

    public enum HttpAction {
        SUCCESS, RETRY, QUIT
    }

    /**
     * Trace events are posted to the service root.
     */
    public interface SafetyRequest extends RpcService {
        @Post
        void traceEvent(@BodyParameter("events") String events, @QueryParameter("") Map<String, Object> query,
                        Callback<String> callback);
    }

    public static String getApiHost() {
        return API_HOST;
    }

    /**
     * Set when a collection starts (keeperId and the caller's token).
     */
    public static void setCommonBodyParams(Map<String, Object> params) {
        synchronized (commonBodyParams) {
            commonBodyParams.clear();
            commonBodyParams.putAll(params);
        }
    }

    public static Map<String, Object> getCommonBodyParams() {
        synchronized (commonBodyParams) {
            return new HashMap<>(commonBodyParams);
        }
    }

    public static Map<String, Object> getQueryParams() {
        Map<String, Object> query = new HashMap<>();
        query.put("os", "android");
        query.put("sdkVer", SDK_VERSION);
        return query;
    }

    /**
     * 100000 is done; 100002 (the collection was closed on the server) and 100003 (too many attempts) end the
     * collection; any other code may be retried.
     */
    public static HttpAction getHttpAction(int code) {
        switch (code) {
            case 100000:
                return HttpAction.SUCCESS;
            case 100002:
            case 100003:
                return HttpAction.QUIT;
            default:
                return HttpAction.RETRY;
        }
    }
}
