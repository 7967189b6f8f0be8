// Stand-in for the maker's old io SDK (serializers of the old RPC): base holding the declared type and extra parameters.
package com.didi.sdk.io;

import java.lang.reflect.Type;

public abstract class AbstractSerializer<T> implements Serializer<T> {
    private final Type mType;
    private final Object[] mParams;

    public AbstractSerializer(Type type, Object... params) {
        mType = type;
        mParams = params;
    }

    public Type getType() {
        return mType;
    }

    public Object[] getParameters() {
        return mParams;
    }
}
