// Stand-in for the maker's base SDK I/O (de)serializers used by the old RPC (com.didi.sdk.net.rpc): JSON with gson,
// form bodies, plain strings.
package com.didi.sdk.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/** Reads the body as UTF-8 text. */
public class StringDeserializer implements Deserializer<String> {
    public StringDeserializer(Type type) {
    }

    @Override
    public String deserialize(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
