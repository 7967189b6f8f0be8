// Stand-in for the maker's address SDK: failure traces of the POI requests, sent to Omega.
package com.didi.sdk.address.util;

import com.didi.sdk.address.address.entity.Address;
import com.didichuxing.omega.sdk.Omega;

import java.util.HashMap;
import java.util.Map;

public final class TraceUtil {
    private TraceUtil() {
    }

    public static void regoListFail(Address current, Address target, String phone, String error) {
        Map<String, Object> attrs = attrs(current, phone, error);
        if (target != null) {
            attrs.put("from_lat", target.latitude);
            attrs.put("from_lng", target.longitude);
        }
        Omega.trackEvent("address_poi_list_fail", attrs);
    }

    public static void recFail(Address current, String phone, String error) {
        Omega.trackEvent("address_recommend_fail", attrs(current, phone, error));
    }

    public static void sugFail(Address current, String phone, String error) {
        Omega.trackEvent("address_suggest_fail", attrs(current, phone, error));
    }

    private static Map<String, Object> attrs(Address current, String phone, String error) {
        Map<String, Object> attrs = new HashMap<>();
        if (current != null) {
            attrs.put("lat", current.latitude);
            attrs.put("lng", current.longitude);
        }
        attrs.put("phone", phone);
        attrs.put("error", error);
        return attrs;
    }
}
