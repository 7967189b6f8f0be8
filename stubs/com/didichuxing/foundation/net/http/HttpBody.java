// Stand-in for the maker's foundation net SDK: a request body.
package com.didichuxing.foundation.net.http;

import com.didichuxing.foundation.net.MimeType;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class HttpBody implements HttpEntity, Closeable {

    /** A body of the given text (UTF-8) with the given content type; it may be read more than once. */
    public static HttpBody newInstance(final String contentType, final String content) {
        final byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        final MimeType type = MimeType.parse(contentType);
        return new HttpBody() {
            @Override
            public MimeType getContentType() {
                return type;
            }

            @Override
            public InputStream getContent() {
                return new ByteArrayInputStream(bytes);
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public abstract MimeType getContentType();

    @Override
    public abstract InputStream getContent() throws IOException;

    @Override
    public abstract void close() throws IOException;
}
