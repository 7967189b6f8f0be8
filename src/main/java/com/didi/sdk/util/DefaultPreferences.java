package com.didi.sdk.util;

import com.garvilix.delta.workbench.storage.BasePreferences;

/**
 * The app's default key-value store (values pages keep between visits).
 */
public class DefaultPreferences extends BasePreferences {

    private DefaultPreferences() {
    }

    public static DefaultPreferences getInstance() {
        return SingletonHolder.getInstance(DefaultPreferences.class);
    }

    @Override
    protected String getSpName() {
        return "sp_default";
    }
}
