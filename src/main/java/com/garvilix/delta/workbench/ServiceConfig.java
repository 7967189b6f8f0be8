/*
 * Feature switches read from Apollo toggles on each call, plus a fixed map vendor.
 */
package com.garvilix.delta.workbench;

import com.didichuxing.apollo.sdk.Apollo;
import com.garvilix.delta.workbench.map.MapVendor;

public class ServiceConfig {

    /**
     * shouldUpgrade checks these keys in order and returns true on the first toggle that allows,
     * so either step enables upgrading; false only if both deny.
     */
    private static final String[] APP_UPGRADE = {"app_upgrade_whitelist_step1", "app_upgrade_fullflood_step2"};

    public static boolean shouldUpgrade() {
        for (String key : APP_UPGRADE) {
            if (Apollo.getToggle(key).allow()) {
                return true;
            }
        }
        return false;
    }

    public static MapVendor getMapVendor() {
        // Always DIDI, whatever any toggle says.
        return MapVendor.DIDI;
    }

    public static boolean isWebViewWhiteListed() {
        // Like every toggle method here, this queries Apollo anew on each call with no caching in
        // this class, so the result can change between calls.
        return Apollo.getToggle("wb_webview_host_whitelist_v5").allow();
    }

    /**
     * 是否可以模拟位置
     */
    public static boolean isEnableMockLocation() {
        return Apollo.getToggle("wb_mock_location").allow();
    }

    /**
     * 格式化网络返回的msg字段
     */
    public static boolean formatResponseMessage() {
        return Apollo.getToggle("format_net_response_msg").allow();
    }

    public static boolean enableNetStatistics() {
        return Apollo.getToggle("wb_net_statistics").allow();
    }

    public static boolean isPreInitAnr() {
        return Apollo.getToggle("anr_init_early").allow();
    }

    public static boolean isFusionOfflineOpen() {
        return Apollo.getToggle("fusion_offline").allow();
    }
    public static boolean isShowWaterMarker() {
        return Apollo.getToggle("bk_water_marker").allow();
    }

    public static boolean isForegroundService() {
        return Apollo.getToggle("bk_ForegroundService").allow();
    }

    public static boolean isHMSScan(){
        return Apollo.getToggle("hms_scan").allow();
    }
}
