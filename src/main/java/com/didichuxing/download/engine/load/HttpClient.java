package com.didichuxing.download.engine.load;

import java.io.IOException;
import java.io.InputStream;

/**
 * One HTTP GET of a byte range (or only its headers).
 */
public interface HttpClient {

    /**
     * Makes the client of a url and byte range; end 0 means "to the end".
     */
    interface HttpFactory {
        HttpClient create(String url, long start, long end);
    }

    void execute(boolean headOnly) throws IOException;

    long getContentLength();

    boolean isSuccess();

    InputStream getBody() throws IOException;

    void close();
}
