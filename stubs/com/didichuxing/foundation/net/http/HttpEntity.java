// Stand-in for the maker's foundation net SDK: a request or response body.
package com.didichuxing.foundation.net.http;

import com.didichuxing.foundation.net.MimeType;

import java.io.IOException;
import java.io.InputStream;

public interface HttpEntity {
    MimeType getContentType();

    InputStream getContent() throws IOException;
}
