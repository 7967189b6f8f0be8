// Stand-in for the maker's base SDK I/O (de)serializers used by the old RPC (com.didi.sdk.net.rpc): JSON with gson,
// form bodies, plain strings.
package com.didi.sdk.io;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/** Writes the object as a JSON body. */
public class JsonSerializer implements Serializer {
    private static final Gson GSON = new Gson();
    protected final Type mType;

    public JsonSerializer(Type type, Object... params) {
        mType = type;
    }

    public Gson getGson() {
        return GSON;
    }

    @Override
    public InputStream serialize(Object object) {
        return new ByteArrayInputStream(getGson().toJson(object).getBytes(StandardCharsets.UTF_8));
    }
}
