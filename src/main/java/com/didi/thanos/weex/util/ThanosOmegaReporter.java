/*
 * Sends timing and event maps to OmegaTH for the Weex container. Engine-init steps are timed by
 * pairing a begin call with an end call for the same key on the same thread, through a shared
 * per-thread map of start times. The page-load helpers only build parameter maps for the caller to
 * send. The JS-error, performance and page-enter methods send their events through an OmegaTH
 * object built from a Weex instance's container info.
 */
package com.didi.thanos.weex.util;

import androidx.annotation.NonNull;

import com.didi.thanos.weex.model.ThanosBundle;
import com.didichuxing.omega.sdk.analysis.OmegaTH;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXJSExceptionInfo;

import java.util.HashMap;
import java.util.Map;

public class ThanosOmegaReporter {

    public static final String OMEGA_PAGELOAD = "OMGTHPageLoad";

    public static final String PAGE_TYPE_LOCAL = "local";
    public static final String PAGE_TYPE_REMOTE = "remote";
    public static final String EVENT_BEGIN = "start";
    public static final String EVENT_END = "end";
    public static final String EVENT_PAGE_END = "pageEnd";
    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";
    public static final String SDK_INIT_KEY = "sdk_init";
    public static final String UPDATE_CONFIG_INFO_KEY = "update_config_info";
    public static final String DOWNLOAD_BUNDLE_KEY = "download_bundle";
    public static final String MERGE_INCREMENT_BUNDLE_KEY = "merge_increment_bundle";
    public static final String UNZIP_BUNDLE_KEY = "unzip_bundle";
    public static final String JS_SDK_INIT_KEY = "js_sdk_init";
    public static final String COPY_BUNDLE_KEY = "copy_bundle";
    public static final String REQUEST_UPDATE_KEY = "request_update";
    public static final String ROLLBACK_BUNDLE_KEY = "rollback_bundle";
    /**
     * The module id, module version and page url keys are the container-info entries getOmegaTH
     * reads. Their values must be Strings or the casts there fail.
     */
    public static final String THANOS_MODULE_ID = "thanos_module_id";
    public static final String THANOS_MODULE_VERSION = "thanos_module_version";
    public static final String THANOS_PAGE_TYPE = "thanos_page_type";
    public static final String THANOS_PAGE_URL = "thanos_page_url";


    public static class TimeCounter {
        /**
         * Each thread gets its own map from event key to start time in milliseconds. A begin on
         * one thread is therefore invisible to an end on another, and two threads can time the
         * same key without clashing.
         */
        public static ThreadLocal<HashMap<String, Long>> timeCounter = new ThreadLocal<HashMap<String, Long>>() {
            @Override
            protected HashMap<String, Long> initialValue() {
                return new HashMap<String, Long>();
            }
        };
    }

    public static void trackEngineInitBegin(String key) {
        HashMap<String, Long> countHashmap = TimeCounter.timeCounter.get();
        // A second begin for a key before its end overwrites the earlier start, so only the latest
        // begin is timed.
        countHashmap.put(key, System.currentTimeMillis());

        Map<String, Object> map = new HashMap<>();
        map.put("event", key);
        map.put("weexVersion", WXEnvironment.WXSDK_VERSION);
        map.put("status", EVENT_BEGIN);
        OmegaTH.trackEngineInit("1.8.18", map);
    }

    /**
     * Ends the timing started by a begin call with the same key on this thread. For example, a
     * begin at 1000 ms and an end at 1250 ms sends time 250.
     */
    public static void trackEngineInitEnd(final String key, final String result) {
        HashMap<String, Long> countHashmap = TimeCounter.timeCounter.get();
        Long startTime = countHashmap.get(key);
        Map<String, Object> map = new HashMap<>();
        map.put("event", key);
        map.put("weexVersion", WXEnvironment.WXSDK_VERSION);
        map.put("result", result);
        map.put("status", EVENT_END);
        // With no recorded start (no begin on this thread, or the key already ended), nothing is
        // sent at all, not even the end status.
        if (startTime != null) {
            long duration = System.currentTimeMillis() - startTime;
            // Removing the key means a repeated end for it sends nothing, and the per-thread map
            // does not keep finished keys.
            countHashmap.remove(key);
            map.put("time", duration);
            OmegaTH.trackEngineInit("1.8.18", map);
        }
    }

    /**
     * Works like the two-argument begin but also tags the event with module id and version. It
     * shares the same start-time map, so it pairs with either end overload by key alone.
     */
    public static void trackEngineInitBegin(final String key, final String moduleId, final String moduleVersion) {
        HashMap<String, Long> countHashmap = TimeCounter.timeCounter.get();
        countHashmap.put(key, System.currentTimeMillis());

        Map<String, Object> map = new HashMap<>();
        map.put("event", key);
        map.put("weexVersion", WXEnvironment.WXSDK_VERSION);
        // o_mi 和 o_mv 分别为模块 id 和模块版本
        map.put("o_mi", moduleId);
        map.put("o_mv", moduleVersion);
        map.put("status", EVENT_BEGIN);
        OmegaTH.trackEngineInit("1.8.18", map);
    }

    public static void trackEngineInitEnd(final String key, final String result,
                                          final String moduleId, final String moduleVersion) {
        HashMap<String, Long> countHashmap = TimeCounter.timeCounter.get();
        Long startTime = countHashmap.get(key);
        Map<String, Object> map = new HashMap<>();
        map.put("event", key);
        map.put("weexVersion", WXEnvironment.WXSDK_VERSION);
        map.put("result", result);
        // o_mi 和 o_mv 分别为模块 id 和模块版本
        map.put("o_mi", moduleId);
        map.put("o_mv", moduleVersion);
        map.put("status", EVENT_END);
        // As in the two-argument end, the event is sent only when a matching begin was recorded on
        // this thread.
        if (startTime != null) {
            long duration = System.currentTimeMillis() - startTime;
            countHashmap.remove(key);
            map.put("time", duration);
            OmegaTH.trackEngineInit("1.8.18", map);
        }
    }

    public static void trackDownloadModuleZip(ThanosBundle mBundle, long size) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "download_module_zip");
        map.put("type", mBundle.getIsIncrement());
        // o_mi 和 o_mv 分别为模块 id 和模块版本
        map.put("o_mi", mBundle.getModuleName());
        map.put("o_mv", mBundle.getThanosIdentifier());
        map.put("size", size);
        OmegaTH.trackEngineInit("1.8.18", map);
    }

    /**
     * Only builds the start parameters for a page load; nothing is sent here, so the caller must
     * pass the map on itself.
     */
    public static Map<String, Object> pageLoadStart(String url, String moduleCode, String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("moduleCode", moduleCode);
        params.put("thanosVersion", "1.8.18");
        params.put("status", EVENT_BEGIN);
        params.put("type", type);
        params.put("remoteUrl", url);
        return params;
    }

    /**
     * Builds the matching end map. The status is passed in rather than fixed, and time is whatever
     * duration the caller measured.
     */
    public static Map<String, Object> pageLoadEnd(String url, String moduleCode,
                                                  String status, String result, String type, long time) {
        Map<String, Object> params = new HashMap<>();
        params.put("moduleCode", moduleCode);
        params.put("thanosVersion", "1.8.18");
        params.put("status", status);
        params.put("result", result);
        params.put("type", type);
        params.put("time", time);
        params.put("remoteUrl", url);
        return params;
    }


    /**
     * 统计weex出现js异常后提供的数据
     */
    public static void trackJSError(WXJSExceptionInfo in) {
        // A null info, or an instance id WXSDKManager no longer knows, makes the error silently
        // dropped, because getOmegaTH needs a live instance.
        if (in != null) {
            String wxInstanceId = in.getInstanceId();
            WXSDKInstance wxInstance = WXSDKManager.getInstance().getSDKInstance(wxInstanceId);
            if (wxInstance == null) {
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("bundleUrl", in.getBundleUrl());
            map.put("errorCode", in.getErrCode().getErrorCode());
            map.put("functionName", in.getFunction());
            map.put("sdkVersion", in.getWeexVersion());
            map.put("jsfmVersion", in.getJsFrameworkVersion());
            map.put("errorMsg", in.getException());
            map.put("errorName", "thanos_js_exception_info");
            ThanosOmegaReporter.getOmegaTH(wxInstance).trackEvent("OMGThJsError", map);
        }
    }


    public static void trackPerformance(WXSDKInstance instance, Map<String, Object> params) {
        ThanosOmegaReporter.getOmegaTH(instance).trackEvent("OMGTHPerformance", params);
    }

    /**
     * Builds a new OmegaTH on every call from the instance's container info. A missing entry gives
     * null, and a non-String value under any of the three keys throws ClassCastException.
     */
    public static OmegaTH getOmegaTH(@NonNull WXSDKInstance wxInstance) {
        return new OmegaTH("1.8.18",
                (String) wxInstance.getContainerInfo().get(THANOS_MODULE_ID),
                (String) wxInstance.getContainerInfo().get(THANOS_MODULE_VERSION),
                (String) wxInstance.getContainerInfo().get(THANOS_PAGE_URL));
    }


    public static void trackThanosEnter(OmegaTH omegaTH, String url, String pageType, String message) {
        // Without a tracker the event is still sent, under an empty module id and version but with
        // the given url.
        if (omegaTH == null) {
            omegaTH = new OmegaTH("1.8.18", "",
                    "", url);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("pageType", pageType);
        params.put("message", message);
        omegaTH.trackEvent("OMGTHPageEnter", params);
    }


}
