// Stand-in for the maker's Thanos (Weex) page engine: its default ThanosContext, which answers from the
// context the host gave CFThanosManager.init (null before that).
package com.didi.thanos.cf;

import android.app.Application;

import com.didi.thanos.weex.AbsThanosActivity;
import com.didi.thanos.weex.ThanosContext;
import com.didi.thanos.weex.manager.ThanosManager;
import com.taobao.gcanvas.bridges.weex.IGImageLoaderThanos;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Each getter forwards to the ThanosContext held by ThanosManager and returns null when that is
 * missing or is itself a CFThanosContextProvider, which keeps calls from looping back here. In
 * that case getModules returns an empty map instead. The image loader, config and title factory
 * are always null.
 */
public class CFThanosContextProvider implements ThanosContext {

    private ThanosContext host() {
        ThanosContext c = ThanosManager.getInstance().getThanosContext();
        return c instanceof CFThanosContextProvider ? null : c;
    }

    @Override
    public Application getAppContext() {
        return host() == null ? null : host().getAppContext();
    }

    @Override
    public String getAppKey() {
        return host() == null ? null : host().getAppKey();
    }

    @Override
    public String getCity() {
        return host() == null ? null : host().getCity();
    }

    @Override
    public String getUid() {
        return host() == null ? null : host().getUid();
    }

    @Override
    public String getPhone() {
        return host() == null ? null : host().getPhone();
    }

    @Override
    public Map<String, Class<? extends WXModule>> getModules() {
        return host() == null ? new HashMap<>() : host().getModules();
    }

    @Override
    public Map<String, Class<? extends WXComponent>> getComponents() {
        return host() == null ? null : host().getComponents();
    }

    @Override
    public Logger getLogger() {
        return host() == null ? null : host().getLogger();
    }

    @Override
    public IGImageLoaderThanos getIGImageLoaderThanos() {
        return null;
    }

    @Override
    public HashMap<String, String> getOptions() {
        return host() == null ? null : host().getOptions();
    }

    @Override
    public Class<? extends AbsThanosActivity> getThanosActivityClass() {
        return host() == null ? null : host().getThanosActivityClass();
    }

    @Override
    public ThanosManager.Config getThanosConfig() {
        return null;
    }

    @Override
    public ThanosManager.TitleViewFactory getTitleFactory() {
        return null;
    }
}
