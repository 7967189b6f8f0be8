// Stand-in for the maker's app-upgrade SDK: its SharedPreferences ("upgrade_sdk").
package com.didichuxing.upgrade.common;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpgradeSpManager {
    private static UpgradeSpManager sInstance;
    private final SharedPreferences sp;

    private UpgradeSpManager(Context context) {
        sp = context.getSharedPreferences("upgrade_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized UpgradeSpManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpgradeSpManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
