/*
 * Typed wrapper around one SharedPreferences file in private mode, named "safety_god_prefs" by
 * default and obtained through ShadowSharedPreferences. Reads go straight to the preferences. put,
 * remove and clear only stage changes on the single editor created in the constructor and return
 * this for chaining, so nothing is saved until apply() is called. Because the editor is shared,
 * all edits staged on one instance are applied together.
 */
package com.didi.safety.god.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.didiglobal.booster.instrument.ShadowSharedPreferences;

import java.util.Map;

/**
 * Helper for SharedPreferences
 */
public class SPHelper {

    private static final String SP_FILE = "safety_god_prefs";

    private SharedPreferences mSp;
    private SharedPreferences.Editor mEditor;

    public SPHelper(Context ctx) {
        this(ctx, SP_FILE);
    }

    public SPHelper(Context ctx, String file) {
        mSp = ShadowSharedPreferences.getSharedPreferences(ctx, file, Context.MODE_PRIVATE);
        mEditor = mSp.edit();
    }

    /**
     * The getter is chosen by the runtime class of defaultVal, e.g. get("n", 0) reads an int. A
     * null or unsupported default such as a Double returns null without reading.
     */
    public Object get(String key, Object defaultVal) {
        if (defaultVal instanceof String) {
            return mSp.getString(key, (String) defaultVal);
        } else if (defaultVal instanceof Integer) {
            return mSp.getInt(key, (Integer) defaultVal);
        } else if (defaultVal instanceof Boolean) {
            return mSp.getBoolean(key, (Boolean) defaultVal);
        } else if (defaultVal instanceof Float) {
            return mSp.getFloat(key, (Float) defaultVal);
        } else if (defaultVal instanceof Long) {
            return mSp.getLong(key, (Long) defaultVal);
        } else {
            return null;
        }
    }

    /**
     * Unsupported types are stored as their toString() value, e.g. Double 1.5 becomes "1.5", so
     * reading it back needs a String default.
     */
    public SPHelper put(@NonNull String key, @NonNull Object val) {
        if (val instanceof String) {
            mEditor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            mEditor.putInt(key, (Integer) val);
        } else if (val instanceof Boolean) {
            mEditor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Float) {
            mEditor.putFloat(key, (Float) val);
        } else if (val instanceof Long) {
            mEditor.putLong(key, (Long) val);
        } else {
            mEditor.putString(key, val.toString());
        }
        return this;
    }

    public void apply() {
        mEditor.apply();
    }

    public SPHelper remove(String key) {
        mEditor.remove(key);
        return this;
    }

    public SPHelper clear() {
        mEditor.clear();
        return this;
    }

    /**
     * Sees only applied values, not edits still staged on the editor.
     */
    public boolean contains(String key) {
        return mSp.contains(key);
    }

    public Map<String, ?> getAll(Context context) {
        return mSp.getAll();
    }
}
