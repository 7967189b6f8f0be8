// Stand-in for the maker's foundation net SDK: a map as an application/x-www-form-urlencoded body (UTF-8); values
// that are not text, numbers or booleans are written as JSON.
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.gson.GsonAdapter;
import com.didichuxing.foundation.io.AbstractSerializer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FormSerializer extends AbstractSerializer<Map<String, ?>> {

    @Override
    public InputStream serialize(Map<String, ?> params) {
        return new ByteArrayInputStream(encode(params).getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(urlEncode(e.getKey())).append('=').append(urlEncode(text(e.getValue())));
            }
        }
        return sb.toString();
    }

    static String text(Object value) {
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return new GsonAdapter().getGson().toJson(value);
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
