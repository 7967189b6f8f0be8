// Stand-in for the Weex engine (Thanos fork): the pages' key-value storage, kept in SharedPreferences "weex_storage".
package com.taobao.weex.appfram.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class DefaultWXStorage {

    public interface OnResultReceivedListener {
        void onReceived(Map<String, Object> data);
    }

    private final SharedPreferences sp;

    public DefaultWXStorage(Context context) {
        sp = context.getSharedPreferences("weex_storage", Context.MODE_PRIVATE);
    }

    public void setItem(String key, String value, OnResultReceivedListener listener) {
        sp.edit().putString(key, value).apply();
        reply(listener, null);
    }

    public void getItem(String key, OnResultReceivedListener listener) {
        reply(listener, sp.getString(key, null));
    }

    public void removeItem(String key, OnResultReceivedListener listener) {
        sp.edit().remove(key).apply();
        reply(listener, null);
    }

    /**
     * Always reports success, on the calling thread; Weex's storage answers from a worker thread
     * and reports a missing key as failed.
     */
    private static void reply(OnResultReceivedListener listener, String data) {
        if (listener != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("result", "success");
            result.put("data", data == null ? "undefined" : data);
            listener.onReceived(result);
        }
    }
}
