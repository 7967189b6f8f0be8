// Stand-in for the maker's old io SDK (serializers of the old RPC): the object as JSON (Gson), UTF-8.
package com.didi.sdk.io;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class JsonSerializer extends AbstractSerializer<Object> {
    private static final Gson GSON = new Gson();

    public JsonSerializer(Type type, Object... params) {
        super(type, params);
    }

    protected Gson getGson() {
        return GSON;
    }

    @Override
    public InputStream serialize(Object object) {
        return new ByteArrayInputStream(getGson().toJson(object).getBytes(StandardCharsets.UTF_8));
    }
}
