// Stand-in for the maker's base SDK I/O (de)serializers used by the old RPC (com.didi.sdk.net.rpc): JSON with gson,
// form bodies, plain strings.
package com.didi.sdk.io;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/** Reads a JSON body into the given type. */
public class JsonDeserializer<T> implements Deserializer<T> {
    private final Type mType;

    public JsonDeserializer(Type type) {
        mType = type;
    }

    @Override
    public T deserialize(InputStream in) {
        return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), mType);
    }
}
