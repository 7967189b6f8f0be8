/*
 * Turns a response body into a wrapper that holds a decoded bitmap and a status flag, so callers
 * can tell a failed decode from a good image without catching an exception.
 */
package com.didi.one.login.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.didi.sdk.io.Deserializer;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * Reads an image reply (the captcha) into a bitmap.
 */
public class BitmapDeserializer implements Deserializer<BitmapDeserializer.BitmapWapper> {
    public BitmapDeserializer(Type type) {
    }

    @Override
    public BitmapWapper deserialize(InputStream in) {
        // decodeStream returns null when the bytes are not a decodable image, for example a text
        // error body, and that case yields TYPE_ERROR with a null bitmap.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        return new BitmapWapper(bitmap == null ? BitmapWapper.TYPE_ERROR : BitmapWapper.TYPE_NORMAL, bitmap);
    }

    public static class BitmapWapper {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_ERROR = 1;

        private final int mType;
        private final Bitmap mBitmap;

        public BitmapWapper(int type, Bitmap bitmap) {
            mType = type;
            mBitmap = bitmap;
        }

        public int getmType() {
            return mType;
        }

        public Bitmap getmBitmap() {
            return mBitmap;
        }
    }
}
