/*
 * Base for named key-value stores. A subclass supplies the store name, and the constructor opens
 * the matching private shared preferences once and keeps a single editor. Every setter writes
 * through that editor and saves at once, so callers never batch or save themselves. Getters read
 * straight from the preferences and return a default the caller gives.
 */
package com.garvilix.delta.workbench.storage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowSharedPreferences;
import com.garvilix.delta.workbench.BaseApplication;

public abstract class BasePreferences {
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;

    /**
     * Called from the base constructor before subclass fields are set, so it must not rely on
     * them; a null or empty name falls back to the class's simple name.
     */
    protected abstract String getSpName();

    public BasePreferences() {
        Application application = BaseApplication.getAppContext();
        String spName = getSpName();
        if (TextUtils.isEmpty(spName)) {
            spName = getClass().getSimpleName();
        }
        mPref = ShadowSharedPreferences.getSharedPreferences(application, spName, Context.MODE_PRIVATE);
        mEditor = mPref.edit();
    }

    private void commit() {
        // apply saves asynchronously; the blocking commit branch is only taken below that API
        // level.
        if (Build.VERSION.SDK_INT >= 9) {
            mEditor.apply();
        } else {
            mEditor.commit();
        }
    }

    public boolean has(String key) {
        return mPref.contains(key);
    }

    public void putString(String key, String value) {
        // A null or empty value deletes the key rather than storing an empty string, so a later
        // getString returns the caller's default.
        if (!TextUtils.isEmpty(value)) {
            mEditor.putString(key, value);
        } else {
            mEditor.remove(key);
        }
        commit();
    }

    public String getString(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mPref.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
        commit();
    }

    public float getFloat(String key, float defaultValue) {
        return mPref.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        mEditor.putFloat(key, value);
        commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPref.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        commit();
    }

    public long getLong(String key, long defaultValue) {
        return mPref.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        mEditor.putLong(key, value);
        commit();
    }

    public void remove(String key) {
        mEditor.remove(key);
        commit();
    }

    /**
     * Clears every key in this named store only, leaving other stores untouched.
     */
    public void clear() {
        mEditor.clear();
        commit();
    }
}
