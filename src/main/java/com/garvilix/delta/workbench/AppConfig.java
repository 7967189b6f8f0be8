/*
 * Shared app constants: map service key, product id and name, language and channel.
 */
package com.garvilix.delta.workbench;

public interface AppConfig {
    String MAP_SERVICE_ACC_KEY = "YOUR_MAP_SERVICE_ACC_KEY";

    //大数据产品线
    int PRODUCT_ID = 373;
    //打点前缀标识
    String PRODUCT_NAME = "CFWorkBench";

    String LANGUAGE = "zh-CN";
    //渠道标识
    String CHANNEL = "10000";

}
