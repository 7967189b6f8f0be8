/*
 * Supplies the Weex runtime with host-app context: the Application, the city, the user id and
 * phone, the native module classes and a logger. It is registered as a ThanosContext service
 * provider, so the runtime finds it by service lookup rather than by construction in this code.
 * The optional hooks for components, image loader, options, activity class, config and title
 * factory all return null here.
 */
package com.garvilix.delta.workbench.thanos;

import android.app.Application;

import androidx.annotation.NonNull;

import com.didi.sdk.logging.LoggerFactory;
import com.didi.thanos.core_sdk.hybrid.WXFusionModule;
import com.didi.thanos.weex.AbsThanosActivity;
import com.didi.thanos.weex.ThanosContext;
import com.didi.thanos.weex.manager.ThanosManager;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;
import com.taobao.gcanvas.bridges.weex.IGImageLoaderThanos;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.storage.LocationStore;

import java.util.HashMap;
import java.util.Map;

@ServiceProvider({ThanosContext.class})
public class ThanosContextProvider implements ThanosContext {

    // Created once per provider; every Logger returned by getLogger writes through it.
    private com.didi.sdk.logging.Logger mLogger;

    public ThanosContextProvider() {
        mLogger = LoggerFactory.getLogger("ThanosContextProvider");
    }

    @NonNull
    @Override
    public Application getAppContext() {
        return BaseApplication.getAppContext();
    }

    @Override
    public String getAppKey() {
        return "YOUR_THANOS_APP_KEY";
    }

    @Override
    public String getCity() {
        // Reads the city id at call time and returns it as a string.
        return String.valueOf(LocationStore.getCityId());
    }

    @Override
    public String getUid() {
        return LoginFacade.getUid();
    }

    @Override
    public String getPhone() {
        return LoginFacade.getPhone();
    }

    @Override
    public Map<String, Class<? extends WXModule>> getModules() {
        // Registers ThanosBridge under the JS name Bridge and WXFusionModule under Fusion. A fresh
        // map is built on each call.
        final Map<String, Class<? extends WXModule>> map = new HashMap<>();
        map.put("Bridge", ThanosBridge.class);
        map.put("Fusion", WXFusionModule.class);
        return map;
    }

    @Override
    public Map<String, Class<? extends WXComponent>> getComponents() {
        return null;
    }

    @Override
    public Logger getLogger() {
        // Each call returns a new adapter, and both overloads log at debug level.
        return new Logger() {
            @Override
            public void log(String content) {
                mLogger.debug(content);
            }

            @Override
            public void log(String content, Throwable throwable) {
                mLogger.debug(content, throwable);
            }
        };
    }

    @Override
    public IGImageLoaderThanos getIGImageLoaderThanos() {
        return null;
    }

    @Override
    public HashMap<String, String> getOptions() {
        return null;
    }

    @Override
    public Class<? extends AbsThanosActivity> getThanosActivityClass() {
        return null;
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
