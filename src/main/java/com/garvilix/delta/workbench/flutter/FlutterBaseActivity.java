/*
 * Base FlutterActivity for the app's Flutter screens. It sets the status bar lighting after
 * creation and registers the generated plugins on every engine it configures. Its static factories
 * return builders bound to the given subclass, so callers such as DeliveryHandler get intents that
 * launch that subclass rather than FlutterActivity itself.
 */
package com.garvilix.delta.workbench.flutter;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.didi.commoninterfacelib.statuslightning.StatusBarLightingCompat;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public abstract class FlutterBaseActivity extends FlutterActivity {

    @NonNull
    public static NewMyEngineIntentBuilder withNewEngine(@NonNull Class<? extends FlutterActivity> subClass) {
        return new NewMyEngineIntentBuilder(subClass);
    }

    @NonNull
    public static CachedEngineIntentBuilder withCachedEngine(@NonNull Class<? extends FlutterActivity> subClass,
                                                             @NonNull String cacheEngineId) {
        return new MyCachedEngineIntentBuilder(subClass, cacheEngineId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once the activity's window has been set up.
        StatusBarLightingCompat.setStatusBarBgLightning(this, false, 0);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Subclasses add their own plugins before calling this, so theirs are attached first and
        // the generated registrant runs last.
        super.configureFlutterEngine(flutterEngine);
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    public static class NewMyEngineIntentBuilder extends NewEngineIntentBuilder {

        protected NewMyEngineIntentBuilder(@NonNull Class<? extends FlutterActivity> activityClass) {
            super(activityClass);
        }
    }

    public static class MyCachedEngineIntentBuilder extends CachedEngineIntentBuilder {

        protected MyCachedEngineIntentBuilder(@NonNull Class<? extends FlutterActivity> activityClass,
                                              @NonNull String cachedEngineId) {
            super(activityClass, cachedEngineId);
        }
    }
}
