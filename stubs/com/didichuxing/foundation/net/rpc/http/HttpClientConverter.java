// Stand-in for the maker's foundation net SDK: an HttpRpcRequest as the okhttp request that sends it (SPI Converter).
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.io.Streams;
import com.didichuxing.foundation.net.MimeType;
import com.didichuxing.foundation.net.http.HttpEntity;
import com.didichuxing.foundation.util.Converter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpClientConverter implements Converter<HttpRpcRequest, Request> {

    @Override
    public Request convert(HttpRpcRequest request) {
        Request.Builder builder = new Request.Builder().url(request.getUrl()).tag(Object.class, request.getTag());
        for (String[] header : request.getHeaders()) {
            builder.addHeader(header[0], header[1]);
        }
        HttpEntity entity = request.getEntity();
        if (entity == null) {
            return builder.method(request.getMethod().name(), null).build();
        }
        MimeType type = entity.getContentType();
        try (InputStream in = entity.getContent()) {
            byte[] bytes = in == null ? new byte[0] : Streams.readFullyNoClose(in);
            return builder.method(request.getMethod().name(),
                    RequestBody.create(type == null ? null : MediaType.parse(type.toString()), bytes)).build();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
