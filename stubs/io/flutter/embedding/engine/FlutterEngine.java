// Stand-in for the Flutter embedding (the Flutter engine is a host not rebuilt here): an engine: its executor/messenger and its plugins (attached on add, to the activity too).
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {

    public class Plugins {
        private final List<FlutterPlugin> plugins = new ArrayList<>();

        public void add(FlutterPlugin plugin) {
            // A second plugin of the same class is added and attached again here, unlike Flutter,
            // which logs a warning and skips it.
            plugins.add(plugin);
            plugin.onAttachedToEngine(binding);
            if (activity != null && plugin instanceof ActivityAware) {
                final Activity a = activity;
                ((ActivityAware) plugin).onAttachedToActivity(() -> a);
            }
        }

        public List<FlutterPlugin> getPlugins() {
            return plugins;
        }
    }

    private final DartExecutor dartExecutor = new DartExecutor();
    private final Plugins plugins = new Plugins();
    private final FlutterPlugin.FlutterPluginBinding binding;
    private Activity activity;

    public FlutterEngine(Context context) {
        binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public void destroy() {
        for (FlutterPlugin plugin : plugins.getPlugins()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(binding);
        }
        plugins.getPlugins().clear();
    }
}
