/*
 * Writes any object as fastjson JSON text and returns that text's bytes as an in-memory stream,
 * the reverse of FastJsonDeserializer.
 */
package com.garvilix.delta.workbench.thanos.serializer;

import com.alibaba.fastjson.JSON;
import com.didichuxing.foundation.gson.GsonAdapter;
import com.didichuxing.foundation.io.AbstractSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FastJsonSerializer extends AbstractSerializer<Object> {

    private final GsonAdapter mAdapter = new GsonAdapter();

    @Override
    public InputStream serialize(final Object object) throws IOException {
        String jsonString  = JSON.toJSONString(object);
        return new ByteArrayInputStream(jsonString.getBytes());
    }
}
