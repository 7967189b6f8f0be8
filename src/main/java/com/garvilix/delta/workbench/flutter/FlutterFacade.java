/*
 * Holds one process-wide FlutterEngine that is started early and cached under ENGINE_ID, so a
 * FlutterActivity launched through withCachedEngine with that id can reuse it. init must run
 * before such a launch. destroy removes the engine from the cache and destroys it, after which
 * init can build a new one.
 */
package com.garvilix.delta.workbench.flutter;

import android.app.Application;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterFacade {

    public static final String ENGINE_ID = "cfwb_flutter_eng";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static FlutterFacade sInstance;

    private FlutterEngine flutterEngine;

    private FlutterFacade() {
    }

    public static FlutterFacade getInstance() {
        if (sInstance == null) {
            synchronized (FlutterFacade.class) {
                if (sInstance == null) {
                    sInstance = new FlutterFacade();
                }
            }
        }
        return sInstance;
    }

    public void init(Application application) {
        initFlutterEngine(application);
    }

    private void initFlutterEngine(Application application) {
        // Repeated init calls keep the first engine.
        if (flutterEngine != null) {
            return;
        }
        flutterEngine = new FlutterEngine(application);
        if (flutterEngine.getDartExecutor().isExecutingDart()) {
            return;
        }
        // Start executing Dart code to pre-warm the FlutterEngine.
        // 调用Dart默认的入口点级入口函数
        flutterEngine
                .getDartExecutor()
                .executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        // Cache the FlutterEngine to be used by FlutterActivity.
        FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine);
    }

    public void destroy() {
        FlutterEngineCache.getInstance().remove(ENGINE_ID);
        if (flutterEngine != null) {
            flutterEngine.destroy();
        }
        flutterEngine = null;
    }
}
