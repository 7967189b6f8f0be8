// Stand-in for the maker's old io SDK (serializers of the old RPC): the body as UTF-8 text.
package com.didi.sdk.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class StringDeserializer extends AbstractDeserializer<String> {
    public StringDeserializer(Type type, Object... params) {
        super(type, params);
    }

    @Override
    public String deserialize(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
