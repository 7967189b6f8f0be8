// Stand-in for the maker's address SDK: tells a failure of the network (no route, refused, timed out; also when an
// interceptor wrapped it) from an answer that could not be used.
package com.didi.sdk.address.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class NetUtil {
    private NetUtil() {
    }

    public static boolean isNetException(IOException e) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof SocketException || t instanceof UnknownHostException
                    || t instanceof InterruptedIOException) {
                return true;
            }
        }
        return false;
    }
}
