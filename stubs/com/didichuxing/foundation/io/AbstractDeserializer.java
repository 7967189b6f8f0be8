// Stand-in for the maker's foundation SDK: base of the deserializers, holding the target type (given, or the subclass's type argument).
package com.didichuxing.foundation.io;

import com.didichuxing.foundation.util.TypeResolver;

import java.lang.reflect.Type;

public abstract class AbstractDeserializer<T> implements Deserializer<T> {
    private final Type mType;

    protected AbstractDeserializer() {
        mType = TypeResolver.getSuperclassTypeParameter(getClass());
    }

    public AbstractDeserializer(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }
}
