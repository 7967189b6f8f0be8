// Stand-in for the maker's foundation net SDK: the okhttp response the transport got as the HttpRpcResponse the
// interceptor chain hands back (SPI Converter); the body is read into memory.
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.util.Converter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class InterceptorConverter implements Converter<Response, HttpRpcResponse> {
    private final HttpRpcRequest mRequest;

    public InterceptorConverter() {
        this(null);
    }

    public InterceptorConverter(HttpRpcRequest request) {
        mRequest = request;
    }

    @Override
    public HttpRpcResponse convert(Response response) {
        List<String[]> headers = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new String[]{response.headers().name(i), response.headers().value(i)});
        }
        try (ResponseBody body = response.body()) {
            byte[] bytes = body == null ? new byte[0] : body.bytes();
            String type = body == null || body.contentType() == null ? null : body.contentType().toString();
            return new HttpRpcResponse(mRequest, response.code(), headers, type, bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
