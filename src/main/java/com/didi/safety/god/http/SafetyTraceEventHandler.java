/*
 * Collects trace events as maps in a shared in-memory list, stamping each with times, channel,
 * optional location and common request fields. uploadTrace then takes a copy of that list, clears
 * it, turns it into a JSON array with Gson and posts it through an RPC service. Each upload that
 * fails or is rejected is resent until a static counter reaches three, and then the JSON is
 * written to trace.data in the app cache directory. uploadCacheTrace later reads that file,
 * deletes it and sends its content through the same upload path.
 */
package com.didi.safety.god.http;

import android.content.Context;

import com.didi.safety.god.manager.GodManager;
import com.didi.safety.god.manager.SafetyGod;
import com.didi.safety.god.util.FileUtils;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.RpcServiceFactory;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyTraceEventHandler {
    private static Logger logger = LoggerFactory.getLogger("SafetyGod");
    private static final int MAX_SIZE = 100;
    /**
     * Retry counter shared by every upload, static and unsynchronized; it goes back to 0 only when
     * a payload is written to the cache file.
     */
    private static int currentCount;
    /**
     * Every access synchronizes on this list, so trace, the addTrace methods and uploadTrace can
     * run on different threads.
     */
    private static final List<Map<String, Object>> dataList = new LinkedList<>();
    /**
     * The Context is not used; this overload only forwards to trace(Map).
     */
    public static void trace(Map<String, Object> value, Context context) {
        trace(value);
    }

    public static void trace(Map<String, Object> value) {
        long time = System.currentTimeMillis();
        // time and clientTime take the same millisecond value.
        value.put("time", time);
        value.put("clientTime", time);
        value.put("channel", String.valueOf(1));
        if (SafetyGod.hasClientAppInfoSet()){
            value.put("lat", SafetyGod.getLat());
            value.put("lng", SafetyGod.getLng());
            value.put("a3", SafetyGod.getA3());
        }
        // This runs after the fields above, so a common body param with the same key, such as
        // "time", overwrites the value set earlier.
        value.putAll(SafetyHttp.getCommonBodyParams());
        value.put("modelVer", GodManager.getInstance().getAlgVersion());
        synchronized (dataList) {
            // Trimming happens inside the same lock as the add, so the size check and the insert
            // cannot interleave with another thread.
            check();
            dataList.add(value);
        }
    }

    private static void check() {
        // At most one entry is dropped per call: at size 100 nothing is removed and the add makes
        // 101, so lists filled only through trace stay at 101 entries or fewer.
        if (dataList.size() > MAX_SIZE) {
            dataList.remove(0);
        }
    }

    private static void addTrace(Map<String, Object> value) {
        synchronized (dataList) {
            check();
            dataList.add(value);
        }
    }

    private static void addTrace(List<Map<String, Object>> map) {
        synchronized (dataList) {
            // Unlike addTrace(Map), this adds the whole list without calling check().
            dataList.addAll(map);
        }
    }

    private static void clearTrace() {
        synchronized (dataList) {
            dataList.clear();
        }
    }

    public static void uploadCacheTrace(Context context) {
        File cacheFile = new File(context.getCacheDir(), "trace.data");
        if (!cacheFile.exists()) {
            logger.warn("trace not exist ,file = " + cacheFile.getAbsolutePath());
            return;
        }
        logger.info("upload trace file = " + cacheFile.getAbsolutePath());
        BufferedReader reader = null;
        String line = null;
        String traceStr = "";
        int length = -1;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(cacheFile)));
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so the line breaks in the file are lost.
                traceStr += line;
            }
            cacheFile.delete();
            length = traceStr.trim().length();
            // Short content is not uploaded; for example the empty array "[]" has length 2.
            if (length > 5) {
                uploadTraceStr(context, traceStr);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(reader);
            // length stays -1 if reading throws, so this also removes a file that could not be
            // read.
            if (length <= 5) {
                cacheFile.delete();
            }
        }
    }

    private static void uploadTraceStr(Context context, String traceStr) {
        // An empty batch serialized as "[]" fails this check, so no request is sent for it.
        if (traceStr != null && traceStr.trim().length() > 5) {
            RpcServiceFactory rpcServiceFactory = new RpcServiceFactory(context);
            SafetyHttp.SafetyRequest request = rpcServiceFactory.newRpcService(SafetyHttp.SafetyRequest.class, SafetyHttp.getApiHost());
            request.traceEvent(traceStr,SafetyHttp.getQueryParams(), new RpcService.Callback<String>() {
                @Override
                public void onSuccess(String response) {
                    logger.info("trace success,value = " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("apiCode");
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The upload counts as accepted only when apiCode is 200 and data.code is
                        // 100000; any other reply, or a missing data object, takes the retry path.
                        if (code != 200 || data == null || data.optInt("code") != 100000) {
                            uploadFail(traceStr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uploadFail(traceStr);
                    }

                }

                @Override
                public void onFailure(IOException e) {
                    logger.warn("trace fail,exception = " + (e == null ? "" : e.getMessage()));
                    uploadFail(traceStr);
                }

                // retry up to three times, then cache the data on disk for a later upload
                private void uploadFail(String traceStr) {
                    // currentCount values 0, 1 and 2 each trigger a resend; at 3 the counter is
                    // reset and the payload goes to disk.
                    if (currentCount++ < 3) {
                        uploadTraceStr(context, traceStr);
                    } else {
                        currentCount = 0;
                        if (traceStr == null || traceStr.isEmpty()) {
                            return;
                        }
                        File cacheFile = new File(context.getCacheDir(), "trace.data");
                        FileWriter writer = null;
                        try {
                            // FileWriter replaces any existing trace.data, so the file holds only
                            // the latest payload that could not be sent.
                            writer = new FileWriter(cacheFile);
                            writer.write(traceStr, 0, traceStr.length());
                            writer.flush();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            FileUtils.closeQuietly(writer);
                        }
                    }
                }
            });
        }
    }

    public static void uploadTrace(Context context) {
        List<Map<String, Object>> uploadList;
        synchronized (dataList) {
            // The copy and the clear happen under one lock, so an event added by another thread
            // lands either in this batch or in the next one.
            uploadList = new ArrayList<>(dataList);
            clearTrace();
        }
        String traceStr = new Gson().toJson(uploadList);
        uploadTraceStr(context, traceStr);
    }
}
