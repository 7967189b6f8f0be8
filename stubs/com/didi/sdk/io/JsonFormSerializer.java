// Stand-in for the maker's base SDK I/O (de)serializers used by the old RPC (com.didi.sdk.net.rpc): JSON with gson,
// form bodies, plain strings.
package com.didi.sdk.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Writes a map of fields as an url-encoded form; a value that is not a string goes as its JSON. */
public class JsonFormSerializer extends JsonSerializer {
    public JsonFormSerializer(Type type, Object... params) {
        super(type, params);
    }

    @Override
    public InputStream serialize(Object object) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) object).entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                Object v = e.getValue();
                String text = v instanceof CharSequence || v instanceof Number ? String.valueOf(v) : getGson().toJson(v);
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"))
                        .append('=').append(URLEncoder.encode(text, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
