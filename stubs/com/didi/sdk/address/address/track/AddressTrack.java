// Stand-in for the maker's address SDK: the picker's analytics events, sent to Omega with the address kind and
// product of the picker.
package com.didi.sdk.address.address.track;

import com.didi.sdk.address.address.AddressParam;
import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.address.address.net.entity.RpcAddress;
import com.didi.sdk.address.city.entity.City;
import com.didichuxing.omega.sdk.Omega;

import java.util.HashMap;
import java.util.Map;

public final class AddressTrack {
    private AddressTrack() {
    }

    public static void trackSuggestRequest(AddressParam param, RpcAddress result, String query, String timeGap) {
        track("address_sug_request", param, "query", query, "time", timeGap,
                "count", result == null || result.getResult() == null ? 0 : result.getResult().size());
    }

    public static void trackAddressClear(AddressParam param) {
        track("address_clear", param);
    }

    public static void trackCancelClick(AddressParam param, String text) {
        track("address_cancel_ck", param, "query", text);
    }

    public static void trackCityClick(AddressParam param, String text) {
        track("address_city_ck", param, "query", text);
    }

    public static void trackHomeClick(AddressParam param, String displayName) {
        track("address_home_ck", param, "name", displayName);
    }

    public static void trackCompanyClick(AddressParam param, String displayName) {
        track("address_company_ck", param, "name", displayName);
    }

    public static void trackSelectCity(AddressParam param, City city, String text, String cityQuery) {
        track("address_city_select", param, "city", city == null ? null : city.cityId, "query", text,
                "city_query", cityQuery);
    }

    public static void trackAddressClick(AddressParam param, Address address, String text, String group,
                                         String child) {
        track("address_item_ck", param, "name", address == null ? null : address.getDisplayName(), "query", text,
                "group", group, "child", child);
    }

    public static void trackQueryCity(AddressParam param, String text, String cityQuery) {
        track("address_city_query", param, "query", text, "city_query", cityQuery);
    }

    private static void track(String event, AddressParam param, Object... pairs) {
        Map<String, Object> attrs = new HashMap<>();
        if (param != null) {
            attrs.put("type", param.addressType);
            attrs.put("product", param.productid);
        }
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            attrs.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        Omega.trackEvent(event, attrs);
    }
}
