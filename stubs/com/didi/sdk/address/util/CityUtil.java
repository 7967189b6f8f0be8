// Stand-in for the maker's address SDK: a city's name as the picker shows it, without the "市" suffix.
package com.didi.sdk.address.util;

import android.content.Context;

public final class CityUtil {
    private CityUtil() {
    }

    public static String getDisplayCityName(Context context, String name) {
        if (name == null) {
            return "";
        }
        return name.length() > 1 && name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }
}
