// Stand-in for the maker's old io SDK (serializers of the old RPC): a JSON body as the target type (Gson).
package com.didi.sdk.io;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class JsonDeserializer<T> extends AbstractDeserializer<T> {
    private static final Gson GSON = new Gson();

    public JsonDeserializer(Type type, Object... params) {
        super(type, params);
    }

    @Override
    public T deserialize(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, getType());
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }
}
