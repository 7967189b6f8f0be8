// Stand-in for the maker's foundation net SDK: carries out a call of an RpcService interface: @Get/@Post, @Path,
// @QueryParameter/@BodyParameter (an empty name spreads a Map, or makes the object the whole body),
// @Serialization (default: form), @Deserialization (default: text for String, else Gson), @Interception
// (after the client's own interceptors), and hands the result to the RpcService.Callback argument on the
// thread its @TargetThread names (default: main).
package com.didichuxing.foundation.net.rpc.http;

import android.os.Handler;
import android.os.Looper;

import com.didichuxing.foundation.gson.GsonDeserializer;
import com.didichuxing.foundation.io.Deserializer;
import com.didichuxing.foundation.io.Serializer;
import com.didichuxing.foundation.io.StringDeserializer;
import com.didichuxing.foundation.io.Streams;
import com.didichuxing.foundation.net.http.HttpBody;
import com.didichuxing.foundation.net.rpc.http.annotation.Get;
import com.didichuxing.foundation.net.rpc.http.annotation.Path;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.Rpc;
import com.didichuxing.foundation.rpc.RpcClient;
import com.didichuxing.foundation.rpc.RpcInterceptor;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.Deserialization;
import com.didichuxing.foundation.rpc.annotation.Interception;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;
import com.didichuxing.foundation.rpc.annotation.Serialization;
import com.didichuxing.foundation.rpc.annotation.TargetThread;
import com.didichuxing.foundation.rpc.annotation.ThreadType;
import com.didichuxing.foundation.util.TypeResolver;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRpcServiceInvocationHandler implements InvocationHandler {
    private final RpcClient<Object, Object> mClient;
    private final Class<?> mService;
    private final String mUrl;

    public HttpRpcServiceInvocationHandler(RpcClient<Object, Object> client, Class<?> service, String url) {
        mClient = client;
        mService = service;
        mUrl = url;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return mService.getName() + "@" + mUrl;
            }
        }
        Map<String, Object> query = new LinkedHashMap<>();
        Map<String, Object> body = new LinkedHashMap<>();
        Object wholeBody = null;
        RpcService.Callback<Object> callback = null;
        Type resultType = Object.class;
        ThreadType thread = ThreadType.MAIN;
        Type[] types = method.getGenericParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof QueryParameter) {
                    put(query, ((QueryParameter) a).value(), args[i]);
                } else if (a instanceof BodyParameter) {
                    if (((BodyParameter) a).value().isEmpty() && !(args[i] instanceof Map)) {
                        wholeBody = args[i];
                    } else {
                        put(body, ((BodyParameter) a).value(), args[i]);
                    }
                } else if (a instanceof TargetThread) {
                    thread = ((TargetThread) a).value();
                }
            }
            if (args[i] instanceof RpcService.Callback) {
                @SuppressWarnings("unchecked")
                RpcService.Callback<Object> cb = (RpcService.Callback<Object>) args[i];
                callback = cb;
                resultType = types[i] instanceof ParameterizedType
                        ? ((ParameterizedType) types[i]).getActualTypeArguments()[0]
                        : TypeResolver.getGenericTypeParameter(cb);
            }
        }

        Path path = method.getAnnotation(Path.class);
        String url = path == null ? mUrl : mUrl + path.value();
        String queryText = FormSerializer.encode(query);
        if (!queryText.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + queryText;
        }
        HttpRpcRequest.Builder builder = new HttpRpcRequest.Builder();
        Post post = method.getAnnotation(Post.class);
        if (post != null && method.getAnnotation(Get.class) == null) {
            Serialization serialization = method.getAnnotation(Serialization.class);
            @SuppressWarnings("unchecked")
            Serializer<Object> serializer = serialization != null
                    ? (Serializer<Object>) newInstance(serialization.value(), Object.class)
                    : (Serializer<Object>) (Serializer<?>) new FormSerializer();
            final byte[] bytes;
            try (InputStream in = serializer.serialize(wholeBody != null ? wholeBody : body)) {
                bytes = in == null ? new byte[0] : Streams.readFullyNoClose(in);
            }
            builder.post(url, HttpBody.newInstance(post.contentType(), new String(bytes, "UTF-8")));
        } else {
            builder.get(url);
        }
        final HttpRpcRequest request = builder.build();

        RpcClient.Builder<Object, Object> clientBuilder = mClient.newBuilder();
        for (Interception interception : new Interception[]{mService.getAnnotation(Interception.class), method.getAnnotation(Interception.class)}) {
            if (interception != null) {
                for (Class<? extends RpcInterceptor> c : interception.value()) {
                    @SuppressWarnings("unchecked")
                    RpcInterceptor<Object, Object> interceptor = c.getDeclaredConstructor().newInstance();
                    clientBuilder.addInterceptor(interceptor);
                }
            }
        }
        Deserialization deserialization = method.getAnnotation(Deserialization.class);
        final Deserializer<?> deserializer = deserialization != null
                ? (Deserializer<?>) newInstance(deserialization.value(), resultType)
                : String.class.equals(resultType) ? new StringDeserializer() : new GsonDeserializer<Object>(resultType);
        final RpcService.Callback<Object> target = callback;
        final ThreadType targetThread = thread;
        clientBuilder.build().newRpc(request).enqueue(new Rpc.Callback<Object, Object>() {
            @Override
            public void onSuccess(Object response) {
                if (target == null) {
                    return;
                }
                HttpRpcResponse httpResponse = (HttpRpcResponse) response;
                if (!httpResponse.isSuccessful()) {
                    onFailure(request, new IOException("HTTP " + httpResponse.getStatus()));
                    return;
                }
                final Object result;
                try {
                    result = deserializer.deserialize(httpResponse.getEntity().getContent());
                } catch (IOException | RuntimeException e) {
                    onFailure(request, e instanceof IOException ? (IOException) e : new IOException(e));
                    return;
                }
                deliver(targetThread, () -> target.onSuccess(result));
            }

            @Override
            public void onFailure(Object req, final IOException e) {
                if (target == null) {
                    return;
                }
                deliver(targetThread, () -> target.onFailure(e));
            }
        });
        return null;
    }

    private static void put(Map<String, Object> map, String name, Object value) {
        if (name.isEmpty() && value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), e.getValue());
            }
        } else {
            map.put(name, value);
        }
    }

    /** With a (Type) constructor the target type is passed, else the no-argument one is used. */
    private static Object newInstance(Class<?> c, Type type) throws ReflectiveOperationException {
        try {
            return c.getConstructor(Type.class).newInstance(type);
        } catch (NoSuchMethodException e) {
            java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        }
    }

    private static void deliver(ThreadType thread, Runnable runnable) {
        if (thread == ThreadType.MAIN) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

}
