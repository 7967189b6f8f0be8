// Stand-in for the maker's POI SDK store: a key/value store persisted under the app's files directory (the
// base SDK store).
package com.sdk.poibase.store;

import android.content.Context;

import com.didi.sdk.store.BaseStore;

import java.nio.charset.StandardCharsets;

public final class PoiStore extends BaseStore {
    private static PoiStore sInstance;
    private final Context mContext;

    private PoiStore(Context context) {
        super("poi");
        mContext = context;
    }

    public static synchronized PoiStore getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PoiStore(app);
        }
        return sInstance;
    }

    public String getString(String key, String def) {
        Object value = getInner(mContext, key);
        if (value == null) {
            return def;
        }
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value);
    }

    public void putAndSave(String key, String value) {
        putAndSave(mContext, key, value);
    }

    public void remove(String key) {
        putAndSave(mContext, key, (String) null);
    }
}
