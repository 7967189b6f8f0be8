/*
 * HTTP client for one byte range. execute opens the connection with a 15 s connect timeout and a
 * 30 s read timeout, sends a HEAD or a ranged GET, and keeps the status code, which isSuccess
 * relies on afterwards.
 */
package com.didichuxing.download.engine.load;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpClient over HttpURLConnection, asking for the range with a Range header.
 */
public class HttpUrlConnectionClient implements HttpClient {

    public static class HttpUrlFactory implements HttpFactory {
        @Override
        public HttpClient create(String url, long start, long end) {
            return new HttpUrlConnectionClient(url, start, end);
        }
    }

    private final String url;
    private final long start;
    private final long end;
    private HttpURLConnection conn;
    private int code;

    HttpUrlConnectionClient(String url, long start, long end) {
        this.url = url;
        this.start = start;
        this.end = end;
    }

    @Override
    public void execute(boolean headOnly) throws IOException {
        conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(headOnly ? "HEAD" : "GET");
        if (!headOnly && (start > 0 || end > 0)) {
            // For example, start 100 with end 0 sends bytes=100-, and start 0 with end 499 sends
            // bytes=0-499. When both are 0, no header is sent and the whole file is fetched.
            conn.setRequestProperty("Range", "bytes=" + start + "-" + (end > 0 ? String.valueOf(end) : ""));
        }
        code = conn.getResponseCode();
    }

    @Override
    public long getContentLength() {
        // Returns -1 before execute has run, or when the server gives no length.
        return conn == null ? -1 : conn.getContentLengthLong();
    }

    @Override
    public boolean isSuccess() {
        // Accepts 200 as well as 206, so a reply from a server that ignores Range still counts as
        // success.
        return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL;
    }

    @Override
    public InputStream getBody() throws IOException {
        return conn.getInputStream();
    }

    @Override
    public void close() {
        if (conn != null) {
            conn.disconnect();
        }
    }
}
