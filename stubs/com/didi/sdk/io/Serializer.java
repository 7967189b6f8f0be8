// Stand-in for the maker's base SDK I/O (de)serializers used by the old RPC (com.didi.sdk.net.rpc): JSON with gson,
// form bodies, plain strings.
package com.didi.sdk.io;

import java.io.IOException;
import java.io.InputStream;

public interface Serializer {
    InputStream serialize(Object object) throws IOException;
}
