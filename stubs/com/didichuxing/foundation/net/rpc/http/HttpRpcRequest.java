// Stand-in for the maker's foundation net SDK: an immutable HTTP request (method, URL, headers in order, body, tag).
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.net.http.HttpBody;
import com.didichuxing.foundation.net.http.HttpEntity;
import com.didichuxing.foundation.net.http.HttpMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HttpRpcRequest {
    private final HttpMethod mMethod;
    private final String mUrl;
    private final List<String[]> mHeaders;
    private final HttpBody mBody;
    private final Object mTag;

    private HttpRpcRequest(Builder builder) {
        mMethod = builder.mMethod;
        mUrl = builder.mUrl;
        mHeaders = Collections.unmodifiableList(new ArrayList<>(builder.mHeaders));
        mBody = builder.mBody;
        mTag = builder.mTag != null ? builder.mTag : this;
    }

    public HttpMethod getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The tag RpcClient.cancel takes; kept by newBuilder() copies. */
    public Object getTag() {
        return mTag;
    }

    public HttpEntity getEntity() {
        return mBody;
    }

    /** The first value of the named header (names match case-insensitively), or null. */
    public String getHeader(String name) {
        for (String[] h : mHeaders) {
            if (h[0].equalsIgnoreCase(name)) {
                return h[1];
            }
        }
        return null;
    }

    /** Name/value pairs in the order added. */
    public List<String[]> getHeaders() {
        return mHeaders;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private HttpMethod mMethod = HttpMethod.GET;
        private String mUrl;
        private final List<String[]> mHeaders = new ArrayList<>();
        private HttpBody mBody;
        private Object mTag;

        public Builder() {
        }

        private Builder(HttpRpcRequest request) {
            mMethod = request.mMethod;
            mUrl = request.mUrl;
            mHeaders.addAll(request.mHeaders);
            mBody = request.mBody;
            mTag = request.mTag;
        }

        public Builder addHeader(String name, String value) {
            mHeaders.add(new String[]{name, value});
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setTag(Object tag) {
            mTag = tag;
            return this;
        }

        public Builder get(String url) {
            mMethod = HttpMethod.GET;
            mBody = null;
            mUrl = url;
            return this;
        }

        public Builder post(HttpBody body) {
            mMethod = HttpMethod.POST;
            mBody = body;
            return this;
        }

        public Builder post(String url, HttpBody body) {
            mUrl = url;
            return post(body);
        }

        public HttpRpcRequest build() {
            if (mUrl == null) {
                throw new IllegalStateException("url == null");
            }
            return new HttpRpcRequest(this);
        }
    }
}
