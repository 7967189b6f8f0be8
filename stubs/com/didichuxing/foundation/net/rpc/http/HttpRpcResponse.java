// Stand-in for the maker's foundation net SDK: an HTTP response with its body held in memory.
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.net.MimeType;
import com.didichuxing.foundation.net.http.HttpEntity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

public class HttpRpcResponse {
    private final HttpRpcRequest mRequest;
    private final int mStatus;
    private final List<String[]> mHeaders;
    private final HttpEntity mEntity;

    public HttpRpcResponse(HttpRpcRequest request, int status, List<String[]> headers, final String contentType, final byte[] body) {
        mRequest = request;
        mStatus = status;
        mHeaders = headers;
        mEntity = new HttpEntity() {
            @Override
            public MimeType getContentType() {
                return contentType == null ? null : MimeType.parse(contentType);
            }

            @Override
            public InputStream getContent() {
                return new ByteArrayInputStream(body);
            }
        };
    }

    public HttpRpcRequest getRequest() {
        return mRequest;
    }

    public boolean isSuccessful() {
        return mStatus >= 200 && mStatus < 300;
    }

    public int getStatus() {
        return mStatus;
    }

    public HttpEntity getEntity() {
        return mEntity;
    }

    public String getHeader(String name) {
        for (String[] h : mHeaders) {
            if (h[0].equalsIgnoreCase(name)) {
                return h[1];
            }
        }
        return null;
    }
}
