// Stand-in for the maker's app-upgrade SDK: the parameters of an upgrade check (app, version, os and the host's user values).
package com.didichuxing.upgrade.common;

import android.content.Context;
import android.os.Build;

import com.didichuxing.upgrade.sdk.UpgradeConfig;
import com.didichuxing.upgrade.util.SystemUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ParameterHelper {
    private static final ParameterHelper INSTANCE = new ParameterHelper();
    private final Map<String, String> params = new LinkedHashMap<>();

    private ParameterHelper() {
    }

    public static ParameterHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void initParameter(Context context) {
        params.clear();
        params.put("app_name", context.getPackageName());
        params.put("version", SystemUtil.getVersionName(context));
        params.put("version_code", String.valueOf(SystemUtil.getVersionCode()));
        params.put("os_type", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("channel", UpgradeConfig.channel);
        params.put("token", UpgradeConfig.iGetDidiToken == null ? "" : UpgradeConfig.iGetDidiToken.getDidiToken());
        params.put("uid", UpgradeConfig.iGetUid == null ? "" : UpgradeConfig.iGetUid.getDidiPassengerUid());
        params.put("phone", UpgradeConfig.iGetPhone == null ? "" : UpgradeConfig.iGetPhone.getPhone());
        params.put("city_id", UpgradeConfig.iGetCityId == null ? "" : UpgradeConfig.iGetCityId.getCityId());
        if (UpgradeConfig.customParam != null) {
            params.putAll(UpgradeConfig.customParam);
        }
    }

    public synchronized Map<String, String> getParam() {
        return new LinkedHashMap<>(params);
    }
}
