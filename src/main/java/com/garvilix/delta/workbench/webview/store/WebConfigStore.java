/*
 * Decides whether a URL may be loaded by checking its host against a domain allow-list. isWhiteUrl
 * gets the list from getWhiteList. That method uses the in-memory list if present, else the Apollo
 * toggle, else the disk cache, else the built-in default list. A list read from Apollo is kept in
 * memory and written to disk as comma-joined text on a background thread, and the disk reader
 * splits that same format. The store is a singleton built through SingletonHolder over a private
 * constructor.
 */
package com.garvilix.delta.workbench.webview.store;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.store.BaseStore;
import com.didi.sdk.store.DiskCache;
import com.didi.sdk.util.SingletonHolder;
import com.didi.sdk.util.TextUtil;
import com.didichuxing.apollo.sdk.Apollo;
import com.didiglobal.booster.instrument.ShadowThread;
import com.garvilix.delta.workbench.EnvSet;
import com.garvilix.delta.workbench.ServiceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白名单控制逻辑：WebConfigStore
 */
public class WebConfigStore extends BaseStore {
    /**
     * Name of the Apollo JSON toggle whose experiment params hold the remote list.
     */
    public static final String WEBVIEW_HOST_WHITELIST = "wb_webview_host_whitelist_v5";

    /**
     * Remote or cached list for this instance; once it is non-null, getWhiteList no longer asks
     * Apollo or the disk.
     */
    private List<String> apolloWhiteList = null;

    //配置写死的默认白名单
    private static List<String> configWhiteList = null;

    private static final String SP_KEY_WHITE_LIST = "web_view_hos_white_list";
    private static Logger sLogger = LoggerFactory.getLogger("WebConfigStore");

    static {
        // Filled once when the class loads, so the default list exists before any lookup.
        configWhiteList = getConfigWhiteList();
    }

    private WebConfigStore() {
        super("wb-WebConfigStore");
    }

    public static WebConfigStore getInstance() {
        return SingletonHolder.getInstance(WebConfigStore.class);
    }

    /**
     * Assigns the static field as well as returning it; the static block then stores the same list
     * again.
     */
    private static List<String> getConfigWhiteList() {
        configWhiteList = new ArrayList<>();
        configWhiteList.add("didiopenapi.com");
        configWhiteList.add("didichuxing.com");
        configWhiteList.add("didiqiche.com");
        configWhiteList.add("didishangye.com");
        configWhiteList.add("didistatic.com");
        configWhiteList.add("walletranship.com");
        configWhiteList.add("didialift.com");
        configWhiteList.add("zhidabanche.com");
        configWhiteList.add("garmetro.com");
        configWhiteList.add("diditaxi.com.cn");
        configWhiteList.add("kuaidadi.com");
        configWhiteList.add("udache.com");
        configWhiteList.add("dc.tt");
        configWhiteList.add("ofo-didi.ofo.so");
        configWhiteList.add("cmbchina.com");
        configWhiteList.add("didimobility.com");
        return configWhiteList;
    }

    public void getMisConfigFromApollo(Context context) {
        JSONObject jsonObject = Apollo.getJsonToggle(WEBVIEW_HOST_WHITELIST);
        if (jsonObject != null) {
            handleRespons(jsonObject, context);
        }
    }

    private void handleRespons(JSONObject jsonObject, Context context) {
        List<String> tempList = getListFromString(jsonObject);
        // A null parse keeps whatever list was already held instead of clearing it.
        if (tempList != null) {
            apolloWhiteList = tempList;
        }

        if (apolloWhiteList != null) {
            sLogger.info("handleRespons", "handleRespons_putAndSave:" + apolloWhiteList.toString());
            // The disk write runs on its own thread, so this method returns before the list is
            // saved.
            ShadowThread.newThread(() -> putAndSave(context, SP_KEY_WHITE_LIST, getStringFromList(apolloWhiteList)), "\u200bcom.garvilix.delta.workbench.webview.store.WebConfigStore").start();
        }
    }

    private String getStringFromList(List<String> list) {
        if (list != null && list.size() > 0) {
            StringBuffer content = new StringBuffer();

            // Joins with commas and no trailing separator, so [a.com, b.com] becomes a.com,b.com;
            // an empty or null list gives null.
            for (int i = 0; i < list.size() - 1; i++) {
                content.append(list.get(i) + ",");
            }
            content.append(list.get(list.size() - 1));
            return content.toString();
        }
        return null;
    }


    private List<String> getListFromString(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // getJSONObject and getString throw JSONException when a key is missing; that is
                // caught below and yields null, so the toggle must hold
                // experiment.params.whitelist.
                JSONObject experiment = jsonObject.getJSONObject("experiment");
                JSONObject params = null;
                if (experiment != null) {
                    params = experiment.getJSONObject("params");
                }

                String listString = null;
                if (params != null) {
                    listString = params.getString("whitelist");
                }

                if (!TextUtil.isEmpty(listString)) {
                    // The remote text is split on semicolons, so a.com;b.com gives two entries; it
                    // is saved joined by commas, which is why the cache reader splits on commas.
                    String[] strings = listString.split(";");
                    if (strings != null && strings.length > 0) {

                        List<String> list = new ArrayList<>();
                        for (String str : strings) {
                            list.add(str);
                        }
                        return list;

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public List<String> getMisConfigFromCache(Context context) {
        sLogger.info("getMisConfigFromCache");
        // No entry, or empty bytes, means nothing has been saved yet, and the method returns null
        // so the caller falls back to the built-in list.
        DiskCache.DEntry entry = load(context, SP_KEY_WHITE_LIST);

        //加载白名单逻辑
        if (entry != null && entry.data != null && entry.data.length > 0) {
            String content = new String(entry.data);

            if (!TextUtil.isEmpty(content)) {
                String[] strings = content.split(",");
                if (strings != null && strings.length > 0) {

                    List<String> list = new ArrayList<>();
                    for (String str : strings) {
                        list.add(str);
                    }
                    return list;

                }
            }

        }

        return null;
    }


    public List<String> getWhiteList(Context context) {
        if (apolloWhiteList == null) {
            //优先从Apollo刷新数据
            getMisConfigFromApollo(context);
        }
        // A cache hit is stored in the same field, so later calls reuse it without reading disk or
        // Apollo.
        if (apolloWhiteList == null) {
            sLogger.debug("not have apolloWhiteList");
            //如果没有数据，从本地缓存拿
            apolloWhiteList = getMisConfigFromCache(context);
            if (apolloWhiteList == null) {
                sLogger.debug("not have CacheWhiteList return config:" + configWhiteList.toString());
                return configWhiteList;
            }
        }
        sLogger.info(" return apolloWhiteList:" + apolloWhiteList.toString());
        return apolloWhiteList;
    }


    public boolean isWhiteUrl(String url, Context context) {

        // With whitelisting switched off, or in test mode, every URL passes before any parsing.
        if (!ServiceConfig.isWebViewWhiteListed()) {
            return true;
        }

        //如果是测试环境跳过
        if (EnvSet.getInstance().isTestMode()) {
            return true;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        //去掉参数
        int flag = url.indexOf("?");
        if (flag > -1) {
            url = url.substring(0, flag);
        }

        // 普通情况$url带http，特殊情况不带
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        String host;
        try {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (TextUtil.isEmpty(host)) {
            return false;
        }

        boolean flag1 = false;
        // Prefixing both sides with a dot makes matches cover whole labels: .m.example.com ends
        // with .example.com and passes, while .badexample.com does not; matching ignores case.
        host = "." + host.toLowerCase();

        List<String> whitelist = getWhiteList(context);

        for (String hostTemp : whitelist) {
            hostTemp = "." + hostTemp.toLowerCase();
            if (host.endsWith(hostTemp)) {
                flag1 = true;
                break;
            }
        }

        return flag1;
    }

}
