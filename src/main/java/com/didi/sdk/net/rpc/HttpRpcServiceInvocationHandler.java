/*
 * Carries out each call of an RPC service proxy as one HTTP request. The constructor turns the
 * three timeout properties into settings on a client derived from the shared base client and keeps
 * every other property as a header. invoke reads the annotations: Path extends the URL, parameter
 * annotations fill the query, the body map and the delivery thread, and the RpcCallback parameter
 * gives both the listener and the result type. A GET sends no body; any other method is serialized
 * and posted. The request runs on the worker pool, and its outcome reaches the callback.
 */
package com.didi.sdk.net.rpc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.didi.sdk.io.Deserializer;
import com.didi.sdk.io.Serializer;
import com.didi.sdk.net.rpc.annotation.BodyParameter;
import com.didi.sdk.net.rpc.annotation.Deserialization;
import com.didi.sdk.net.rpc.annotation.HttpGet;
import com.didi.sdk.net.rpc.annotation.Path;
import com.didi.sdk.net.rpc.annotation.QueryParameter;
import com.didi.sdk.net.rpc.annotation.Serialization;
import com.didi.sdk.net.rpc.annotation.TargetThread;
import com.didi.sdk.net.rpc.annotation.ThreadType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends each call of a service as one HTTP request with okhttp, on the worker pool, and hands the
 * deserialized reply to the call's RpcCallback.
 */
class HttpRpcServiceInvocationHandler extends AbstractRpcServiceInvocationHandler {
    /**
     * Built once for the class. Each handler calls newBuilder on it, so all handlers share its
     * connection pool, dispatcher and interceptors but keep their own timeouts.
     */
    private static final OkHttpClient BASE_CLIENT = newBaseClient();

    private final String mUrl;
    private final OkHttpClient mClient;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    HttpRpcServiceInvocationHandler(Context context, String url, Map<String, String> properties) {
        super(context, "http", "https");
        mUrl = url;
        OkHttpClient.Builder builder = BASE_CLIENT.newBuilder();
        for (Map.Entry<String, String> e : properties.entrySet()) {
            if (e.getKey().equals("rpc.http.connection.timeout")) {
                // Values are in milliseconds; a value that is not a number throws
                // NumberFormatException when the service is made.
                builder.connectTimeout(Long.parseLong(e.getValue()), TimeUnit.MILLISECONDS);
            } else if (e.getKey().equals("rpc.http.read.timeout")) {
                builder.readTimeout(Long.parseLong(e.getValue()), TimeUnit.MILLISECONDS);
            } else if (e.getKey().equals("rpc.http.write.timeout")) {
                builder.writeTimeout(Long.parseLong(e.getValue()), TimeUnit.MILLISECONDS);
            } else {
                mHeaders.put(e.getKey(), e.getValue());
            }
        }
        mClient = builder.build();
    }

    /**
     * The client, with the stand-in servers' host routing (class stubserver.HostRouting, present only where
     * the stand-ins are built in) added when it is there.
     */
    private static OkHttpClient newBaseClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            builder.addInterceptor((Interceptor) Class.forName("stubserver.HostRouting").getMethod("interceptor").invoke(null));
        } catch (ReflectiveOperationException ignored) {
            // no stand-ins: the app's hosts as they are
        }
        return builder.build();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods such as toString and equals run on the handler itself and do not become
        // requests.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        final Map<String, Object> body = new LinkedHashMap<>();
        final HttpUrl.Builder url = HttpUrl.get(mUrl + (method.isAnnotationPresent(Path.class)
                ? method.getAnnotation(Path.class).value() : "")).newBuilder();
        RpcCallback<Object> callback = null;
        // Stays Object when there is no callback or its type is raw, and the deserializer is then
        // built for Object.
        Type resultType = Object.class;
        boolean onMain = false;
        Annotation[][] annotations = method.getParameterAnnotations();
        Type[] types = method.getGenericParameterTypes();
        for (int i = 0; i < types.length; i++) {
            Object arg = args[i];
            // The last RpcCallback argument wins. A null argument is not an instance, so it leaves
            // the callback unset and the reply goes nowhere.
            if (arg instanceof RpcCallback) {
                callback = (RpcCallback<Object>) arg;
                resultType = types[i] instanceof ParameterizedType
                        ? ((ParameterizedType) types[i]).getActualTypeArguments()[0] : Object.class;
            }
            for (Annotation a : annotations[i]) {
                if (a instanceof TargetThread) {
                    onMain = ((TargetThread) a).value() == ThreadType.MAIN;
                } else if (a instanceof BodyParameter) {
                    put(body, ((BodyParameter) a).value(), arg);
                } else if (a instanceof QueryParameter) {
                    // Goes through put, so an empty name with a Map argument adds one query
                    // parameter per entry, while null values and null arguments add none. For
                    // example, ("", {city=1, q=null}) yields ?city=1.
                    Map<String, Object> query = new LinkedHashMap<>();
                    put(query, ((QueryParameter) a).value(), arg);
                    for (Map.Entry<String, Object> e : query.entrySet()) {
                        if (e.getValue() != null) {
                            url.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                        }
                    }
                }
            }
        }
        Request.Builder request = new Request.Builder().url(url.build());
        for (Map.Entry<String, String> e : mHeaders.entrySet()) {
            request.header(e.getKey(), e.getValue());
        }
        if (method.isAnnotationPresent(HttpGet.class)) {
            request.get();
        } else {
            // Any method without HttpGet is posted, whether or not it has HttpPost. The serializer
            // is built for Map.class; a JsonFormSerializer is sent as form-urlencoded and any
            // other as JSON.
            Serializer serializer = (Serializer) newInstance(method.getAnnotation(Serialization.class).value(), Map.class);
            boolean form = serializer instanceof com.didi.sdk.io.JsonFormSerializer;
            request.post(RequestBody.create(MediaType.get(form ? "application/x-www-form-urlencoded" : "application/json"),
                    readAll(serializer.serialize(body))));
        }
        // Built on the calling thread, so a deserializer that cannot be constructed throws from
        // invoke before any request is sent.
        final Deserializer<?> deserializer = (Deserializer<?>) newInstance(method.getAnnotation(Deserialization.class).value(), resultType);
        final RpcCallback<Object> cb = callback;
        final boolean main = onMain;
        final Request req = request.build();
        THREAD_POOL_EXECUTOR.execute(() -> {
            Object result = null;
            Throwable error = null;
            try (Response response = mClient.newCall(req).execute()) {
                // A non-2xx status becomes an IOException naming the code and URL, so it reaches
                // onFailure like a network error; a 404 gives "HTTP 404 " followed by the URL.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + req.url());
                }
                result = deserializer.deserialize(response.body().byteStream());
            } catch (Throwable t) {
                error = t;
            }
            if (cb != null) {
                final Object r = result;
                final Throwable e = error;
                Runnable deliver = () -> {
                    if (e == null) {
                        cb.onSuccess(req, r);
                    } else {
                        cb.onFailure(req, e);
                    }
                };
                if (main) {
                    new Handler(Looper.getMainLooper()).post(deliver);
                } else {
                    // Without MAIN, the callback runs on the pool thread that made the request.
                    deliver.run();
                }
            }
        });
        // The reply only comes through the callback; the proxy call itself returns null at once.
        return null;
    }

    /** A named value, or with an empty name the entries of a map. */
    private static void put(Map<String, Object> into, String name, Object value) {
        // A Map is spread only when the name is empty; an empty name with any other value is
        // stored under the key "". Keys are converted to strings, and a later put replaces an
        // earlier one with the same key.
        if (name.isEmpty() && value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                into.put(String.valueOf(e.getKey()), e.getValue());
            }
        } else {
            into.put(name, value);
        }
    }

    private static Object newInstance(Class<?> clazz, Type type) throws ReflectiveOperationException {
        // Constructors are tried in order: (Type, Object[]) with an empty array, then (Type), then
        // no arguments. Only a missing constructor moves on to the next; an exception from a
        // constructor that is found is thrown to invoke.
        try {
            return clazz.getConstructor(Type.class, Object[].class).newInstance(type, new Object[0]);
        } catch (NoSuchMethodException e) {
            try {
                return clazz.getConstructor(Type.class).newInstance(type);
            } catch (NoSuchMethodException e2) {
                return clazz.getConstructor().newInstance();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream gives an empty body, not an error.
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
