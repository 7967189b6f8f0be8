/*
 * Turns a stream of JSON text into an object of the type given at construction, using fastjson,
 * and reports parse failures as IOException so callers see one checked exception.
 */
package com.garvilix.delta.workbench.thanos.serializer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.Feature;
import com.didichuxing.foundation.gson.GsonAdapter;
import com.didichuxing.foundation.io.AbstractDeserializer;
import com.didichuxing.foundation.io.Streams;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class FastJsonDeserializer<T> extends AbstractDeserializer<T> {

    private final GsonAdapter mAdapter = new GsonAdapter();

    /**
     * Leaves the target type to the superclass's no-argument constructor; only subclasses can use
     * it.
     */
    protected FastJsonDeserializer() {

    }

    public FastJsonDeserializer(final Type type) {
        super(type);
    }

    @Override
    public T deserialize(final InputStream in) throws IOException {
        try {
            // SupportArrayToBean also lets a JSON array fill a bean's fields in their declared
            // order.
            final T object = JSON.parseObject(Streams.readFullyNoClose(new InputStreamReader(in)),
                    getType(),
                    Feature.SupportArrayToBean);

            return object;
        } catch (final JsonSyntaxException | JSONException e) {
            throw new IOException(e);
        }
    }
}
