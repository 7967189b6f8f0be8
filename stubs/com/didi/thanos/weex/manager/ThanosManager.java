// Stand-in for the maker's Thanos (Weex) page engine: holds the host's ThanosContext and the modules it registers.
package com.didi.thanos.weex.manager;

import com.didi.thanos.weex.ThanosContext;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public final class ThanosManager {

    public static class Config {
    }

    public interface TitleViewFactory {
    }

    private static final ThanosManager INSTANCE = new ThanosManager();
    private ThanosContext context;
    private final Map<String, Class<? extends WXModule>> modules = new HashMap<>();

    private ThanosManager() {
    }

    public static ThanosManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(ThanosContext context) {
        this.context = context;
        modules.clear();
        if (context.getModules() != null) {
            modules.putAll(context.getModules());
        }
    }

    public synchronized ThanosContext getThanosContext() {
        return context;
    }

    /** The application context the host gave (null before init). */
    public synchronized android.content.Context getContext() {
        return context == null ? null : context.getAppContext();
    }

    public synchronized Map<String, Class<? extends WXModule>> getModules() {
        return new HashMap<>(modules);
    }
}
