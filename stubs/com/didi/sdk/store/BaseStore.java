// Stand-in for the maker's base SDK store: a key/value store kept in memory and persisted, one file per key,
// under the app's files directory.
package com.didi.sdk.store;

import android.content.Context;
import android.os.Parcelable;

import com.didi.sdk.store.util.ByteUtils;
import com.didi.sdk.store.util.ParcelableUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseStore {
    private final String mName;
    private final Map<String, Object> mMemory = new ConcurrentHashMap<>();
    private Context mContext;

    public BaseStore(String name) {
        mName = name;
    }

    private File dir(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (mContext == null) {
            return null;
        }
        File dir = new File(mContext.getFilesDir(), "store_" + mName);
        dir.mkdirs();
        return dir;
    }

    private File file(Context context, String key) {
        File dir = dir(context);
        return dir == null ? null : new File(dir, key);
    }

    /** The value put in this process, else the bytes saved on disk, else null. */
    public Object getInner(Context context, String key) {
        Object value = mMemory.get(key);
        if (value == null) {
            File f = file(context, key);
            if (f != null && f.isFile()) {
                try {
                    value = Files.readAllBytes(f.toPath());
                    mMemory.put(key, value);
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return value;
    }

    public void putAndSave(Context context, String key, String value) {
        save(context, key, value, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public void putAndSave(Context context, String key, long value) {
        save(context, key, value, ByteUtils.longToBytes(value));
    }

    public void putAndSave(Context context, String key, Parcelable value) {
        save(context, key, value, value == null ? null : ParcelableUtil.marshall(value));
    }

    private void save(Context context, String key, Object value, byte[] bytes) {
        if (value == null) {
            remove(context, key);
            return;
        }
        mMemory.put(key, value);
        File f = file(context, key);
        if (f != null) {
            try {
                Files.write(f.toPath(), bytes);
            } catch (IOException ignored) {
                // kept in memory only
            }
        }
    }

    private void remove(Context context, String key) {
        mMemory.remove(key);
        File f = file(context, key);
        if (f != null) {
            f.delete();
        }
    }

    /** Drops the key from memory and disk. */
    public void clearAll(String key) {
        remove(null, key);
    }

    /** The bytes saved under the key (in this process or on disk) as a cache entry, or null. */
    public DiskCache.DEntry load(Context context, String key) {
        Object value = getInner(context, key);
        if (value == null) {
            return null;
        }
        DiskCache.DEntry entry = new DiskCache.DEntry();
        entry.data = value instanceof byte[] ? (byte[]) value
                : String.valueOf(value).getBytes(StandardCharsets.UTF_8);
        return entry;
    }
}
