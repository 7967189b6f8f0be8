// Stand-in for the maker's foundation SDK: the whole body as bytes.
package com.didichuxing.foundation.io;

import java.io.IOException;
import java.io.InputStream;

public class ByteArrayDeserializer extends AbstractDeserializer<byte[]> {
    public ByteArrayDeserializer() {
        super(byte[].class);
    }

    @Override
    public byte[] deserialize(InputStream in) throws IOException {
        try {
            return Streams.readFullyNoClose(in);
        } finally {
            in.close();
        }
    }
}
