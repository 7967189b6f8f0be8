/*
 * Static lookups of the current city, delegating to the reverse-location store singleton.
 */
package com.garvilix.delta.workbench.storage;

import android.text.TextUtils;

import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.location.store.ReverseLocationStore;

/**
 * 获取定位信息
 */
public class LocationStore {

    private LocationStore() {
    }

    /**
     * Only the cached value is consulted for the id, unlike getCityName.
     */
    public static int getCityId() {
        return ReverseLocationStore.getsInstance().getCachedCityId(BaseApplication.getAppContext());
    }

    /**
     * Prefers the store's getCityName and falls back to the cached name when that returns null or
     * empty.
     */
    public static String getCityName() {
        String name = ReverseLocationStore.getsInstance().getCityName();

        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return ReverseLocationStore.getsInstance().getCachedCityName(BaseApplication.getAppContext());
        }
    }
}
