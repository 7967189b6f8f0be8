// Stand-in for the maker's old io SDK (serializers of the old RPC): an object as a request body stream.
package com.didi.sdk.io;

import java.io.IOException;
import java.io.InputStream;

public interface Serializer<T> {
    InputStream serialize(T object) throws IOException;
}
