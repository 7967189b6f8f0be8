/*
 * Wraps an "http" RPC client for two blocking operations: posting form-encoded parameters and
 * returning the response body as text, and downloading a URL into a file. One shared instance is
 * created on first use from the context held by ThanosManager, so that context must be available
 * before getInstance is first called. Both operations build a request, execute it synchronously on
 * the calling thread and stream the response entity.
 */
package com.didi.thanos.weex.util;

import com.didi.thanos.weex.manager.ThanosManager;
import com.didichuxing.foundation.net.MimeType;
import com.didichuxing.foundation.net.http.HttpBody;
import com.didichuxing.foundation.net.rpc.http.FormSerializer;
import com.didichuxing.foundation.net.rpc.http.HttpRpcRequest;
import com.didichuxing.foundation.net.rpc.http.HttpRpcResponse;
import com.didichuxing.foundation.rpc.RpcClient;
import com.didichuxing.foundation.rpc.RpcServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class HttpUtil {


    final RpcClient<HttpRpcRequest, HttpRpcResponse> mClient;
    private static HttpUtil instance;

    private HttpUtil() {
        mClient = new RpcServiceFactory(
                ThanosManager.getInstance().getContext()).getRpcClient(
                "http");
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * 执行http请求
     *
     * @return String
     * @throws IOException IOException
     */
    public String postForm(String url, Map<String, String> params) throws IOException {
        // A successful response is decoded with the platform default charset; any other status
        // returns null rather than throwing.
        RpcClient.Builder<HttpRpcRequest, HttpRpcResponse> httpBuilder = mClient.newBuilder();
        HttpRpcRequest.Builder builder = new HttpRpcRequest.Builder();
        builder = builder.post(url, parsePostRequestParams(params));
        HttpRpcRequest request = builder.build();
        HttpRpcResponse response = httpBuilder.build().newRpc(request).execute();
        if (response.isSuccessful()) {
            InputStream in = response.getEntity().getContent();
            try {
                byte[] clienetBytes = readInputStreamAsBytes(in);
                return new String(clienetBytes);
            } finally {
                // Closing in finally releases the response stream even when reading fails part
                // way.
                if (in != null) {
                    in.close();
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Reads to end of stream in 2048-byte chunks and returns all bytes; a null stream gives null,
     * and the stream is left open for the caller to close.
     */
    private byte[] readInputStreamAsBytes(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int tempLen;
        byte[] tempBuffer = new byte[2048];
        while ((tempLen = is.read(tempBuffer, 0, tempBuffer.length)) != -1) {
            baos.write(tempBuffer, 0, tempLen);
        }
        baos.flush();
        byte[] reqPostBody = baos.toByteArray();
        baos.close();
        return reqPostBody;
    }

    /**
     * post 构建 POST 表单请求的 request
     *
     * @param params post内容
     */
    private HttpBody parsePostRequestParams(final Map<String, String> params) {

        // Content type is fixed to form-urlencoded, params are serialized on each getContent call
        // rather than once up front, and close has nothing to release.
        return new HttpBody() {
            final FormSerializer formSerializer = new FormSerializer();

            @Override
            public MimeType getContentType() {
                return MimeType.parse("application/x-www-form-urlencoded");
            }

            @Override
            public InputStream getContent() throws IOException {
                return formSerializer.serialize(params);
            }

            @Override
            public void close() throws IOException {

            }
        };
    }


    public void download(String url, File dist) throws Exception {
        // Parent directories are made and any existing file deleted before the request, so after a
        // non-successful response the target is absent and no exception is thrown.
        dist.getParentFile().mkdirs();
        if (dist.exists()) dist.delete();
        RpcClient.Builder<HttpRpcRequest, HttpRpcResponse> httpBuilder = mClient.newBuilder();
        HttpRpcRequest.Builder builder = new HttpRpcRequest.Builder();
        builder = builder.get(url);
        HttpRpcRequest request = builder.build();
        HttpRpcResponse response = httpBuilder.build().newRpc(request).execute();
        if (response.isSuccessful()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = response.getEntity().getContent();
                byte[] buffer = new byte[4096];
                out = new FileOutputStream(dist);
                int readLength;
                // Copies in 4096-byte chunks until end of stream; close errors in the finally
                // block are ignored so they cannot replace an exception from the copy.
                while ((readLength = in.read(buffer)) != -1) {
                    out.write(buffer, 0, readLength);
                }
                out.flush();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignore) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }
}
