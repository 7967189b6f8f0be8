// Stand-in for the maker's foundation SDK: base of the body serializers.
package com.didichuxing.foundation.io;

public abstract class AbstractSerializer<T> implements Serializer<T> {
}
