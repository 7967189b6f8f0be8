/*
 * Declares three RPC calls whose replies are parsed with FastJsonDeserializer, and every call
 * passes through AddHeaderInterceptor for its headers. Each result is delivered to a
 * BaseRpcServiceCallback on the main thread. No path appears in the annotations, so the target URL
 * comes from whoever creates the service.
 */
package com.garvilix.delta.workbench.thanos.http;

import com.didichuxing.foundation.net.rpc.http.annotation.Get;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.Deserialization;
import com.didichuxing.foundation.rpc.annotation.Interception;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;
import com.didichuxing.foundation.rpc.annotation.Serialization;
import com.didichuxing.foundation.rpc.annotation.TargetThread;
import com.didichuxing.foundation.rpc.annotation.ThreadType;
import com.garvilix.delta.workbench.thanos.model.BeanThanos;
import com.garvilix.delta.workbench.thanos.model.PassportThanosBean;
import com.garvilix.delta.workbench.thanos.net.BaseRpcServiceCallback;
import com.garvilix.delta.workbench.thanos.serializer.FastJsonDeserializer;
import com.garvilix.delta.workbench.thanos.serializer.FastJsonSerializer;

import java.util.Map;

@Interception(AddHeaderInterceptor.class)
public interface ThanosRequestService extends RpcService {

    /**
     * Posts the query string as a single form field named q and parses the reply into
     * PassportThanosBean.
     */
    @Post
    @Deserialization(FastJsonDeserializer.class)
    void thanosPostFormData(@BodyParameter("q") String query,
                            @TargetThread(ThreadType.MAIN) BaseRpcServiceCallback<PassportThanosBean> callback);

    /**
     * Posts the map as a JSON body built by FastJsonSerializer, bound under an empty parameter
     * name, and parses the reply into BeanThanos.
     */
    @Post(contentType = "application/json")
    @Deserialization(FastJsonDeserializer.class)
    @Serialization(FastJsonSerializer.class)
    void thanosPost(@BodyParameter("") Map<String, Object> params,
                    @TargetThread(ThreadType.MAIN) BaseRpcServiceCallback<BeanThanos> callback);

    /**
     * Sends the map's entries as GET query parameters under an empty parameter name and parses the
     * reply into BeanThanos.
     */
    @Get
    @Deserialization(FastJsonDeserializer.class)
    @Serialization(FastJsonSerializer.class)
    void thanosGet(@QueryParameter("") Map<String, Object> params,
                    @TargetThread(ThreadType.MAIN) BaseRpcServiceCallback<BeanThanos> callback);
}
