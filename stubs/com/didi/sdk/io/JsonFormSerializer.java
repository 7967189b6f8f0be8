// Stand-in for the maker's old io SDK (serializers of the old RPC): a map of fields as a form body (UTF-8), each value that is not
// text, a number or a boolean written as JSON.
package com.didi.sdk.io;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class JsonFormSerializer extends AbstractSerializer<Map<String, ?>> {
    private static final Gson GSON = new Gson();

    public JsonFormSerializer(Type type, Object... params) {
        super(type, params);
    }

    @Override
    public InputStream serialize(Map<String, ?> fields) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            Object v = e.getValue();
            String text = v instanceof CharSequence || v instanceof Number || v instanceof Boolean ? v.toString() : GSON.toJson(v);
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(text, "UTF-8"));
        }
        return new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
