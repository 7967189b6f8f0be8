// Stand-in for the maker's Thanos (Weex) page engine: what the host app gives the engine.
package com.didi.thanos.weex;

import android.app.Application;

import com.didi.thanos.weex.manager.ThanosManager;
import com.taobao.gcanvas.bridges.weex.IGImageLoaderThanos;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * The interface the host implements. ThanosManager.init stores it and copies its module map once.
 */
public interface ThanosContext {
    interface Logger {
        void log(String content);

        void log(String content, Throwable throwable);
    }

    Application getAppContext();

    String getAppKey();

    String getCity();

    String getUid();

    String getPhone();

    Map<String, Class<? extends WXModule>> getModules();

    Map<String, Class<? extends WXComponent>> getComponents();

    Logger getLogger();

    IGImageLoaderThanos getIGImageLoaderThanos();

    HashMap<String, String> getOptions();

    Class<? extends AbsThanosActivity> getThanosActivityClass();

    ThanosManager.Config getThanosConfig();

    ThanosManager.TitleViewFactory getTitleFactory();
}
