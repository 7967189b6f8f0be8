/*
 * Picks the API gateway base address for the server mode set in EnvSet, and supplies a fixed list
 * of hostnames for DNS pre-resolution.
 */
package com.garvilix.delta.workbench.net;

import com.garvilix.delta.workbench.EnvSet;

public class ApiUrlFactory {
    public static final String DEV_URL_API = "http://gw-dev.intra.corp-a.example";
    //测试环境 API 入口地址
    public static final String TEST_URL_API = "http://gw-test.intra.corp-a.example";
    //预发布环境 API 入口地址
    public static final String SANDBOX_URL_API = "https://gw-pre.am.corp-a.example";
    //正式环境 API 入口地址
    public static final String ONLINE_URL_API = "https://gw.am.corp-a.example";

    /**
     * 获取当前环境下的 API 入口地址
    */
    public static String getApiDomain() {
        // Modes 4, 3 and 2 choose dev, test and sandbox. Any other value, such as 0 or 1, falls
        // back to the production gateway.
        int mode = EnvSet.getInstance().getServerMode();
        switch (mode) {
            case 4:
                return DEV_URL_API;
            case 3:
                return TEST_URL_API;
            case 2:
                return SANDBOX_URL_API;
            default:
                return ONLINE_URL_API;
        }
    }

    /**
     * 获取当前环境可以预解析的域名列表
     */
    public static String[] getDnsHost() {
        // The same hostnames are returned whatever the server mode. A new array is built on each
        // call, so a caller can change it without affecting later calls.
        return new String[]{"carshare.corp-a.example", "api.corp-b.example", "api.corp-c.example",
                "common.corp-b.example", "conf.corp-b.example", "daijia.corp-d.example",
                "epassport.corp-b.example", "notice.corp-b.example", "pay.corp-b.example",
                "smsgw.corp-a.example", "as.corp-a.example", "bus.corp-a.example",
                "gwp.corp-a.example", "omgup.corp-a.example", "poi.map.corp-a.example",
                "map.corp-b.example", "mpx.corp-a.example", "msggate.corp-a.example",
                "api.map.corp-b.example", "lion.corp-e.example", "api.corp-e.example",
                "t.appsflyer.com", "yun-hl.3g.qq.com", "ct.corp-a.example",
                "iov.corp-a.example", "sofa.corp-b.example", "safety.corp-a.example",
                "pay.corp-c.example", "res.corp-a.example"};
    }

}
