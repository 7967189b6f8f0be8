// Stand-in for the maker's address SDK: checks of what a caller passes to the address API (a bad one raises
// AddressException), the log of it, and the parameters every POI request carries.
package com.didi.sdk.address.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.didi.sdk.address.AddressException;
import com.didi.sdk.address.address.AddressParam;
import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.address.city.CityParam;

import java.util.HashMap;
import java.util.Locale;

public final class ParamUtil {
    private static final String TAG = "AddressParam";

    private ParamUtil() {
    }

    public static void checkAddressParam(AddressParam param) throws AddressException {
        if (param == null) {
            throw new AddressException("param is null");
        }
        if (param.addressType < 1 || param.addressType > 4) {
            throw new AddressException("addressType must be 1 to 4: " + param.addressType);
        }
        printParamsPassFromProductToMapSdk(param, null);
    }

    public static void checkSuggestAddressParam(AddressParam param) throws AddressException {
        checkAddressParam(param);
        if (param.targetAddress == null) {
            throw new AddressException("targetAddress (the city searched) is null");
        }
    }

    public static void checkGetCommonAddressParam(AddressParam param) throws AddressException {
        if (param == null || TextUtils.isEmpty(param.token)) {
            throw new AddressException("token is null");
        }
    }

    public static void checkSetCommonAddressParam(AddressParam param, Address address) throws AddressException {
        checkGetCommonAddressParam(param);
        if (param.addressType != 3 && param.addressType != 4) {
            throw new AddressException("addressType must be 3 (home) or 4 (company): " + param.addressType);
        }
        if (address == null) {
            throw new AddressException("address is null");
        }
    }

    public static void checkDeleteCommonAddressParam(AddressParam param, String name) throws AddressException {
        checkGetCommonAddressParam(param);
        if (TextUtils.isEmpty(name)) {
            throw new AddressException("address name is null");
        }
    }

    public static void printParamsPassFromProductToMapSdk(AddressParam param, CityParam cityParam) {
        if (param != null) {
            Log.d(TAG, "type " + param.addressType + ", product " + param.productid + ", current "
                    + param.currentAddress + ", target " + param.targetAddress);
        }
        if (cityParam != null) {
            Log.d(TAG, "city product " + cityParam.productid);
        }
    }

    public static HashMap<String, Object> addCommonParams(Context context, HashMap<String, Object> params) {
        params.put("platform", "android");
        params.put("lang", Locale.getDefault().toLanguageTag());
        try {
            params.put("appversion",
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            params.put("appversion", "");
        }
        return params;
    }
}
