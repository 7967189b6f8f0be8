// Stand-in for the maker's dynamic-module download SDK: asks the module host which modules are newer than
// the ones held ({"modules":[{"type":1,"name":"..","version":"..","url":".."}]}), downloads them and hands
// each file to the listener registered for its type. Requests go through stubserver.HostRouting.
package com.didi.dynamic.manager;

import android.content.Context;
import android.util.Log;

import com.didiglobal.booster.instrument.ShadowThread;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.HostRouting;

public class DownloadManager {

    public interface DownloadListener {
        void onDownloadSuccess(String moduleName, File file);

        void onDownloadFail(String moduleName, Exception e);
    }

    private static final String TAG = "DownloadManager";
    private static String sModuleUrlHost;
    private static DownloadManager sInstance;

    private final Context context;
    private final Map<Integer, DownloadListener> listeners = new HashMap<>();
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(HostRouting.interceptor()).build();
    private String appKey;
    private String phone;
    private int cityId;
    private double lat;
    private double lng;
    private String extra;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setModuleUrlHost(String host) {
        sModuleUrlHost = host;
    }

    public static String getModuleUrlHost() {
        return sModuleUrlHost;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    public void setExtraParameter(String appKey, String phone, int cityId, double lat, double lng, String extra) {
        this.appKey = appKey;
        this.phone = phone;
        this.cityId = cityId;
        this.lat = lat;
        this.lng = lng;
        this.extra = extra;
    }

    public void addDownloadListener(int moduleType, DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(moduleType, listener);
        }
    }

    public void checkModuleAndDownload() {
        if (sModuleUrlHost == null) {
            return;
        }
        ShadowThread.newThread(this::check, "\u200bcom.didi.dynamic.manager.DownloadManager").start();
    }

    private void check() {
        try {
            HttpUrl url = HttpUrl.get(sModuleUrlHost + "/api/module/check").newBuilder()
                    .addQueryParameter("appKey", appKey)
                    .addQueryParameter("phone", phone == null ? "" : phone)
                    .addQueryParameter("cityId", String.valueOf(cityId))
                    .addQueryParameter("lat", String.valueOf(lat))
                    .addQueryParameter("lng", String.valueOf(lng))
                    .build();
            JSONArray modules;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                modules = new JSONObject(response.body().string()).optJSONArray("modules");
            }
            for (int i = 0; modules != null && i < modules.length(); i++) {
                download(modules.getJSONObject(i));
            }
        } catch (Exception e) {
            Log.w(TAG, "module check failed: " + e);
        }
    }

    private void download(JSONObject module) {
        String name = module.optString("name");
        DownloadListener listener;
        synchronized (listeners) {
            listener = listeners.get(module.optInt("type"));
        }
        if (listener == null) {
            return;
        }
        File file = new File(context.getCacheDir(), name + "-" + module.optString("version") + ".tmp");
        try (Response response = client.newCall(new Request.Builder().url(module.getString("url")).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            listener.onDownloadSuccess(name, file);
        } catch (Exception e) {
            listener.onDownloadFail(name, e);
        }
    }
}
