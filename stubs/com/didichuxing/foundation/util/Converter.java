// Stand-in for the maker's foundation SDK: converts one value into another (SPI type).
package com.didichuxing.foundation.util;

public interface Converter<F, T> {
    T convert(F from);
}
