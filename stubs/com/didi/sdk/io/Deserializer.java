// Stand-in for the maker's old io SDK (serializers of the old RPC): a response body stream as an object.
package com.didi.sdk.io;

import java.io.IOException;
import java.io.InputStream;

public interface Deserializer<T> {
    T deserialize(InputStream in) throws IOException;
}
