// Stand-in for the maker's H5 container engine (OneHybrid): init keeps the engine settings, export binds a JS
// object name to a native module class, the business agent decides which urls the offline cache serves.
package com.didi.onehybrid;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FusionEngine {

    /** Decides whether the offline cache serves a url; none is cached on this host. */
    public static class BusinessAgent {
        public boolean shouldIntercept(Context context, String url) {
            return false;
        }
    }

    private static final Map<String, Class<?>> sModules = new LinkedHashMap<>();
    private static final Map<String, Object> sParams = new LinkedHashMap<>();
    private static final BusinessAgent sAgent = new BusinessAgent();
    private static Context sContext;
    private static WeakReference<Activity> sMainActivity = new WeakReference<>(null);

    private FusionEngine() {
    }

    public static synchronized void init(Context context, Map<String, Object> params) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sParams.clear();
        sParams.putAll(params);
    }

    public static synchronized boolean isInited() {
        return sContext != null;
    }

    public static synchronized Map<String, Object> getParams() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(sParams));
    }

    public static synchronized void export(String jsName, Class<?> module) {
        sModules.put(jsName, module);
    }

    public static synchronized Map<String, Class<?>> getExportModules() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(sModules));
    }

    public static void mainActivityCreated(Activity activity) {
        sMainActivity = new WeakReference<>(activity);
    }

    public static Activity getMainActivity() {
        return sMainActivity.get();
    }

    public static BusinessAgent getBusinessAgent() {
        return sAgent;
    }
}
